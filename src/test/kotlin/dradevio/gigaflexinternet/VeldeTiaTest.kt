/*
 * Robolectric tests of the veldetia helpers. They cover the CPF input mask, route and address
 * lookups against the maps service, polyline decoding, the error shown when the HTTP post cannot
 * connect, and a current-location request whose callback must fire once. The route test decodes
 * every step's polyline and joins the results, so the first and last points can be compared with
 * origin and destination.
 */
package dradevio.gigaflexinternet

import VeldeTia.EditTextMaskWatcher
import VeldeTia.veldetia

import android.widget.EditText

import com.google.android.gms.maps.model.LatLng

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VeldeTiaTest {

    @Test
    fun mascaraDeCpfAoDigitar() {
        val campo = EditText(RuntimeEnvironment.getApplication())
        campo.addTextChangedListener(EditTextMaskWatcher("###.###.###-##", campo))
        "12345678901".forEach { campo.append(it.toString()) }
        assertEquals("123.456.789-01", campo.text.toString())
    }

    @Test
    fun rotaEEnderecoPeloServicoDeMapas() {
        val contexto = abrir(Login::class.java)
        val origem = LatLng(-22.6531, -43.0412)
        val destino = LatLng(-22.9513, -43.1847)
        var rota: String? = null
        var endereco: String? = null
        veldetia.buscarrota(contexto, origem, destino) { rota = it }
        veldetia.buscaendereco(contexto, LatLng(-22.9, -43.11)) { endereco = it }
        // Both lookups answer through their callbacks, so the test waits until both variables are
        // set.
        Hospedeiro.esperar { rota != null && endereco != null }

        val perna = JSONObject(rota!!).getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
        // The leg distance value is in whole metres, and the test pins the figure the maps service
        // gives for these two points.
        assertEquals(36275, perna.getJSONObject("distance").getInt("value"))
        val passos = perna.getJSONArray("steps")
        val pontos = (0 until passos.length()).flatMap {
            veldetia.decodePolyLine(passos.getJSONObject(it).getJSONObject("polyline").getString("points"))
        }
        // perto allows 1e-5 degrees, the step of an encoded polyline, so rounding during encoding
        // does not fail the check.
        perto(origem, pontos.first())
        perto(destino, pontos.last())
        assertEquals("Travessa da Enseada Azul, 72 - Icaraí, Niterói - RJ, 24220-907, Brasil", endereco)

        veldetia.BuscaRotaJson(contexto, origem, destino)
        // BuscaRotaJson takes no callback, so its reply is checked through retorno, which must
        // contain the same distance value.
        retorno("\"value\":36275")
    }

    @Test
    fun decodePolyLineComNegativosEVazio() {
        val pontos = veldetia.decodePolyLine("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
        assertEquals(3, pontos.size)
        perto(LatLng(38.5, -120.2), pontos[0])
        perto(LatLng(40.7, -120.95), pontos[1])
        perto(LatLng(43.252, -126.453), pontos[2])
        // An empty encoded string must decode to an empty list rather than fail.
        assertTrue(veldetia.decodePolyLine("").isEmpty())
    }

    private fun perto(esperado: LatLng, ponto: LatLng) {
        assertEquals(esperado.latitude, ponto.latitude, 1e-5)
        assertEquals(esperado.longitude, ponto.longitude, 1e-5)
    }

    @Test
    fun envioGigaflexForaDoArMostraOErro() {
        val contexto = abrir(Login::class.java)
        foraDoAr {
            // Inside foraDoAr the post must fail to connect, and the error reply must name
            // ConnectException.
            veldetia.sendHTTPDataGigaflex(contexto, "https://203.0.113.10/x/android/loginandroidoperacional.php", "{}")
            retorno("ConnectException")
        }
    }

    @Test
    fun localizacaoAtualChamaORetornoUmaVez() {
        val tela = abrir(Login::class.java)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val gerente = tela.getSystemService(LocationManager::class.java)
        shadowOf(gerente).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        val recebidas = mutableListOf<LatLng>()
        veldetia.PegarLocalizacaoAtual(tela, tela) { recebidas.add(it) }
        for (lat in listOf(-22.65, -22.66)) {
            shadowOf(gerente).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
                latitude = lat
                longitude = -43.04
            })
            // Idling the main looper after each fix delivers any pending callback before the next
            // location is simulated.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Only the first fix may reach the callback. A second delivery would add the -22.66 point
        // and fail the equality.
        assertEquals(listOf(LatLng(-22.65, -43.04)), recebidas)
    }
}
