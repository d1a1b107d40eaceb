package dradevio.gigaflexinternet

import android.content.Context

lateinit var contexoContratoRelatorioBandaLarga:Context
