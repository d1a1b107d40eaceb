/*
 * Gathers shared helpers for screens: toasts and dialogs, date and number formatting, connectivity
 * checks, location lookup, route drawing on a GoogleMap, Base64 image conversion and JSON POST
 * requests. Network helpers first check ConexaoDisponivel on the caller's thread and build the URL
 * or HttpURLConnection there. They then hand a task lambda to Anko's doAsync; the task calls
 * trocarhttp or buscarhttp off the UI thread and returns the result through uiThread to a callback
 * or a dialog. buildJSONRouteToMap reads the routes, legs and steps shape of the Directions reply
 * that buscarrota requests, and decodes each step with decodePolyLine. The object keeps no state
 * of its own; only Credenciais reads the logged-in user fields from the app package.
 */
package VeldeTia

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Bitmap.createBitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Color.rgb
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

import dradevio.gigaflexinternet.R
import dradevio.gigaflexinternet.nomeusuariologado
import dradevio.gigaflexinternet.senhausuariologado

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.math.RoundingMode
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Kotlin object, so there is one instance. It is the receiver of every AnkoAsyncContext<veldetia>
 * task. Anko's uiThread skips its block when that receiver has been collected, and a singleton
 * stays reachable, so the blocks are not skipped for that reason.
 */
object veldetia {



    /**
     * Wraps a dialog built from layout_meuprogressbar. ShowDialog must run before FecharDialog,
     * because mAlertDialog stays null until then; the !! in FecharDialog would then throw, and the
     * catch turns that into a toast.
     */
    class  MeuProgressBar(val contexto: Context, val  titulo: String){
        /**
         * Set by ShowDialog. A second ShowDialog replaces the reference, so FecharDialog closes
         * only the most recently shown dialog.
         */
        var	mAlertDialog:AlertDialog?	=	null

        public	fun	ShowDialog()	{
            val	view:	View	=	LayoutInflater.from(contexto).inflate(R.layout.layout_meuprogressbar, null)
            //AlertDialog
            val	builder:	AlertDialog.Builder	=	AlertDialog.Builder(contexto)
            builder.setView(view)
            builder.setTitle(titulo)
            // builder.show() creates and displays the dialog in one call and returns it, which is
            // why the result is kept for later dismissal.
            mAlertDialog	=	builder.show()
        }

        public fun	FecharDialog()	{
            try {
                // Background tasks call this from inside uiThread, as in
                // httpbuscabase64toimageTask, so dismissal happens on the main thread.
                mAlertDialog!!.dismiss()
            }catch (e:Exception)
            {
                meutoast(contexto,"Erro ao Fechar ProgressBar")
            }

        }
    }

    /**
     * Returns true only when Data parses strictly as day-month-year separated by dashes; any parse
     * failure returns false instead of throwing.
     */
    public	 fun ValidaData(Mascara:	String, Data:	String):	Boolean	{
        var	sdf:	DateFormat	=	SimpleDateFormat("dd-MM-yyyy");
        // With lenient parsing off, a day number that does not exist in the given month throws
        // instead of rolling into the following month, and the result is false.
        sdf.isLenient	=	false;
        try	{
            sdf.parse(Data);
            return	true;
        }	catch	(e:	Exception)	{
            return	false;
        }

    }



    /**
     * Turns commas into dots, parses the text as a Float, formats it with the DecimalFormat
     * pattern Mascara and returns it with a dot as separator. Example: "2,341" with "0.00" parses
     * to 2.341, and CEILING gives "2.35". A parse or pattern error shows a dialog and returns
     * "0.00".
     */
    public	 fun formatarnumero(contexto:Context,NumeroString_p :String	, Mascara:	String):String{
        val ZERO:Float = 0f
        var	numero:	String	=	""
        val numeroComPonto: String = NumeroString_p.replace(",",".")         // Substitui virgula por ponto.
        try	{

            // Only the exact text "." maps to zero. Any other non-numeric text makes toFloat
            // throw, which lands in the catch.
            val valor: Float  =  if (numeroComPonto != ".")  numeroComPonto.toFloat()  else  ZERO
            val	df	=	DecimalFormat(Mascara)
            // CEILING rounds toward positive infinity, so negative values move toward zero: -2.341
            // with "0.00" gives "-2.34".
            df.setRoundingMode(RoundingMode.CEILING)    // Arredonda para cima.
            numero	=	df.format(valor);
            // DecimalFormat uses the default locale's decimal symbol, which may be a comma. This
            // turns it back into a dot, so the output can be fed into formatarnumero again.
            numero = numero.replace(",",".")
        }	catch	(u:	Exception)	{
            meudialogfragment(contexto,"   Erro ao Converter numero para duas casas decimais", u.toString());
            numero	=	"0.00"
        }
        return	numero;
    }




    /**
     * Reads the device clock in the default time zone and formats it with the dd-MM-yyyy pattern
     * that ValidaData accepts.
     */
    public	 fun DataSistema():	String	{

        val df = SimpleDateFormat("dd-MM-yyyy")
        val data = df.format(Date())

        return	data
    }


    /**
     * Shows a toast, asks for location permissions when neither fine nor coarse access is granted,
     * and listens on the network provider; funcaoretono receives the first fix as a LatLng.
     * requestLocationUpdates without a Looper delivers on the calling thread's looper, so a call
     * from the main thread gets its callback there.
     */
    fun PegarLocalizacaoAtual(contexto: Context,minhaactivity: AppCompatActivity , funcaoretono: (LatLng)->Unit){
       meutoast(contexto,"Buscando Localização Atual: ")

       if (ActivityCompat.checkSelfPermission(      contexto, Manifest.permission.ACCESS_FINE_LOCATION) !=   PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(     contexto, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {meutoast(contexto,"Sem Permisão: ")
        // Request code 42 is also used by minhalocalizacao. The user's answer arrives later in the
        // activity, so this call does not wait for it and the method goes on at once.
        ActivityCompat.requestPermissions(minhaactivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,    Manifest.permission.INTERNET,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE),42)
       }


        val request: LocationRequest? = LocationRequest.create() //standard GMS LocationRequest
        if (request != null) {
                request.setInterval(1000)
                request.setFastestInterval(500)
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }

        val manager:LocationManager? = contexto.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val listener:LocationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                meutoast(contexto,LatLng(location.latitude, location.longitude).toString())
                // The listener is unregistered before funcaoretono runs, so work done in the
                // callback cannot trigger another delivery to this listener.
                manager?.removeUpdates(this)
                funcaoretono(LatLng(location.latitude, location.longitude))
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            }

            override fun onProviderEnabled(provider: String?) {
            }

            override fun onProviderDisabled(provider: String?) {
            }
        }
        try {
            // Zero time and zero distance take the first network fix; the listener removes itself
            // there, so funcaoretono is called once.
            manager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, listener)
        } catch (e: SecurityException) {
            // requestLocationUpdates throws SecurityException when neither location permission is
            // granted at that moment, including while the permission dialog above is still open.
            Toast.makeText(contexto,"Fehler bei der Erfassung!",Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Reads routes[0].legs[0] of a Directions JSON, joins the decoded polyline of every step into
     * stl, clears the map and adds a green marker at the last point and a blue one at the first.
     * It centres on the start at zoom 10 and draws a 5-pixel blue geodesic segment between each
     * pair of neighbouring points. A missing key, an empty route or a map error lands in the catch
     * and is shown in a dialog.
     */
    public	 fun buildJSONRouteToMap(contexto:Context,json:	String?, maps:	GoogleMap)	{

        try	{
            val jsonObject:	JSONObject	=	JSONObject(json)
            val routes:	JSONArray	=	jsonObject.getJSONArray("routes");
            val distance:	Int	=	routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONObject("distance").getInt("value")
            val legs:		JSONArray      =      routes.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
            var stl:	ArrayList<LatLng>	=	ArrayList<LatLng>();
            // Steps are walked in order, so stl runs from origin to destination. The last point of
            // one step and the first point of the next may both appear.
            for	(i in 0..legs.length() - 1)	{
                val coordenates:	String	=	legs.getJSONObject(i).getJSONObject("polyline").getString("points");
                val spl:	ArrayList<LatLng>	=	decodePolyLine(coordenates)
                for	(objeto		in	spl)	{
                    stl.add(objeto)
                }
            }


            // When no points were decoded, stl[0] throws IndexOutOfBoundsException, and the catch
            // shows the error dialog.
            val  partida =stl[0]
            val destino =stl[stl.size - 1]
            // Clearing first removes the markers and polylines of any earlier route before the new
            // ones are added.
            maps.clear();

            maps.addMarker(MarkerOptions().position(destino).title("Fibranet (" + destino).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))

            maps.addMarker(MarkerOptions().position(partida).title("Partida (" + partida).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)))
            maps.moveCamera(CameraUpdateFactory.newLatLng(partida));
            // moveCamera jumps to the start at once. animateCamera then changes only the zoom and
            // keeps that centre.
            maps.animateCamera(CameraUpdateFactory.zoomTo(10f))

            // The bound size - 2 pairs each point with the next one. Example: 4 points give
            // segments 0-1, 1-2 and 2-3, three polylines in all. A single point draws none.
            for	(i in 0..stl.size - 2)	{
                var src:	LatLng	=      stl[i]
                var dest:	LatLng	=      stl[i	+	1]
                maps.addPolyline(PolylineOptions().add(LatLng(src.latitude,src.longitude),
                        LatLng(dest.latitude,dest.longitude))
                        .width(5f).color(Color.BLUE).geodesic(true));

            }
        }	catch	(e:	Exception)	{
            meudialogfragment(contexto,"Erro ao Traçar Rota",e.toString()+" \n  \n Provavelmente a quantidade de pontos da Rota é Muito Grande...");
        }

    }


    // Decodifica uma polyline codificada (formato do Google) em uma lista de pontos.
    public	 fun    decodePolyLine(encoded:String): ArrayList<LatLng> {
        // x is the read position in encoded and is shared by both inner loops, so each point takes
        // its latitude characters first and then its longitude characters.
        var x: Int	=	0
        var len: Int =encoded.length
        // Running totals in units of 1e-5 degrees. Each decoded value is a difference from the
        // previous point, so the totals give absolute positions.
        var latitudeI:	Int	=	0
        var longitudeI:	Int	=	0
        var decoded:	ArrayList<LatLng>	=	ArrayList<LatLng>()
        // Each pass reads one latitude and one longitude. A string that ends partway through a
        // pair makes encoded.get throw StringIndexOutOfBoundsException.
        while (x < len) {
        var b:	Int	=	0
        var shift:	Int	=	0
        var result:	Int	=	0
        do	{
            // Each character minus 63 holds 5 data bits plus a continuation flag 0x20. Chunks come
            // low-order first, so the first one sits at shift 0. Example: 'A' is 65, so b is 2,
            // the flag is clear and result is 2.
            b	=	encoded.get(x++).toInt()	-	63
            // Kotlin infix calls group left to right, so this is (b and 0x1f) shl shift: the 5
            // data bits are moved to the current chunk's offset.
            result	=	result	or	(b	and	0x1f	shl	shift)
            shift	+=	5
        }	while	(b	>=	0x20)
        // The low bit carries the sign. Odd results are negative and are stored inverted. Example:
        // result 2 gives 1, result 1 gives 0.inv() = -1, and result 3 gives -2. So "A" adds
        // 0.00001 degrees and "@" (b = 1) subtracts 0.00001.
        val dLatitude:	Int	=	if	((result	and	1)	!=	0)	(result	shr	1).inv()	else	(result	shr	1)
        latitudeI	+=	dLatitude
        // Both values must be reset before the longitude is read; otherwise its chunks would land
        // above the latitude's bits.
        shift	=	0
        result	=	0
        do	{
            b	=	encoded.get(x++).toInt()	-	63
            result	=	result	or	(b	and	0x1f	shl	shift)
            shift	+=	5
        }	while	(b	>=	0x20)
        val dLongitude:	Int	=	if	((result	and	1)	!=	0)	(result	shr	1).inv()	else	(result	shr	1)
        longitudeI	+=	dLongitude
        // Dividing by 100000.0 turns the integer totals back into degrees with five decimal
        // places. Example: a latitudeI of 3850000 gives 38.5.
        decoded.add(            LatLng((latitudeI.toDouble()	/	100000.0),(longitudeI.toDouble()	/	100000.0)))
    }

        return decoded;
    }

    /**
     * Reverse-geocodes latlng. When a network is available, buscaenderecoTask runs in the
     * background, and NomeFucaoRetorno later gets the first formatted_address on the UI thread, or
     * null on any failure. When there is no connection, an alert is shown and the callback is
     * never called.
     */
    public	 fun    buscaendereco(contexto:Context,latlng: LatLng,NomeFucaoRetorno: (String?) -> Unit)	{
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        try	{
            var urlString:String	=	"https://maps.googleapis.com/maps/api/geocode/json?latlng=${latlng.latitude.toString()},${latlng.longitude.toString()}&sensor=false&"+"key=YOUR_API_KEY"
            // The null passed as resultado is the value the callback receives when the request or
            // the JSON parsing fails inside the task.
            doAsync(task	=	buscaenderecoTask(urlString,null,null,NomeFucaoRetorno))

        }	catch	(e:	Exception)	{
            // Only errors raised while starting the task reach this catch. In that case the
            // callback gets null on the calling thread, before the toast.
            NomeFucaoRetorno(null);
            meutoast(contexto,"ERRO  ${e}");

        }
    }

    /**
     * Builds a driving Directions URL from Start to Dest for buscarrotaTask. NomeFucaoRetorno
     * receives the raw JSON text on success, or the fallback text in resultado on failure, both on
     * the UI thread. When there is no connection, the callback is never called.
     */
    public	 fun    buscarrota(contexto:Context,Start: LatLng,Dest: LatLng,NomeFucaoRetorno: (String?) -> Unit)	{
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        // This text, not null, is what the callback receives when the background request fails.
        var	resultado	:	String?="erro ao buscar"
        try{

            // Double.toString always uses a dot, whatever the locale, so the coordinates stay
            // valid URL values. Example: "origin=-23.5,-46.6".
            var start:String	=	"origin="+Start.latitude.toString()+","+Start.longitude.toString()
            var end:String	=	"&destination="+Dest.latitude.toString()+","+Dest.longitude.toString()
            var urlString:String	=	"https://maps.googleapis.com/maps/api/directions/json?"+start+end+"&sensor=true&mode=driving&key=YOUR_API_KEY"
            doAsync(task	=	buscarrotaTask(urlString,resultado,NomeFucaoRetorno,contexto))

        }	catch	(e:	Exception)	{
            NomeFucaoRetorno(null);
            meutoast(contexto,"BUSCA ROTA FALHOU ${e}");
        }

    }

    /**
     * True when either the GPS or the network provider is switched on in system settings. It says
     * nothing about whether the app holds location permission.
     */
    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager =  context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }


    /**
     * Asks the fused provider for the last known location and passes it, or null, to
     * NomeFucaoRetorno when the task completes. When location services are off, it opens the
     * system location settings instead and does not call back. The permission request does not
     * wait for the user's answer, so the lookup starts right away in both cases.
     */
    @SuppressLint("MissingPermission")
    fun minhalocalizacao(contexto:Context,minhaactivity: AppCompatActivity, NomeFucaoRetorno: (LatLng?) -> Unit){
        var fusedLocationClient	=	LocationServices.getFusedLocationProviderClient(contexto.getApplicationContext());
        if(isLocationEnabled(contexto)) {
            if (ActivityCompat.checkSelfPermission(contexto,Manifest.permission.ACCESS_FINE_LOCATION)!=PackageManager.PERMISSION_GRANTED
                    &&ActivityCompat.checkSelfPermission(contexto,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED)
            {ActivityCompat.requestPermissions(minhaactivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE),42)}
            // getLastLocation returns a cached fix and may have none. A null result is handled
            // exactly like a failed task.
            fusedLocationClient.getLastLocation().addOnCompleteListener{  task->
                if	(!task.isSuccessful	||	task.result	==	null)	{

                    NomeFucaoRetorno(null)
                    meutoast(contexto,"A Buca da Loclizacao Falhou")
                    return@addOnCompleteListener
                }
                var location	=	task.result
                var locationLatLng:LatLng	=                 LatLng(location.latitude,location.longitude)
                NomeFucaoRetorno(locationLatLng)
                meutoast(contexto, "Localização: ${locationLatLng}")
            }
        } else {

            Toast.makeText(contexto, "Retornando a location", Toast.LENGTH_LONG).show()
            contexto.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

    }

    /**
     * Requests a driving Directions route between the two points and, through buscarrotaJsonTask
     * and finalizaBuscaRotaJson, shows the raw reply text in a dialog. Nothing is returned to the
     * caller.
     */
    public	 fun BuscaRotaJson(contexto:Context, Start:		LatLng, Dest:	LatLng)		{
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        // Locale.US forces a dot in %f. %f prints six decimals, so -23.5 becomes -23.500000 in the
        // URL.
        val urlString:	String	=	String.format(Locale.US,"https://maps.googleapis.com/maps/api/directions/json?"+"origin=%f,%f&destination=%f,%f&sensor=true&mode=driving",
            Start.latitude,Start.longitude,Dest.latitude,Dest.longitude)

        try	{
            doAsync ( task	=	buscarrotaJsonTask(urlString,contexto));
        }	catch	(e:	Exception)	{meutoast(contexto,e.toString())}
    }

    /**
     * Reads the stream line by line into one string, dropping the line breaks. If a read error
     * occurs, a toast is shown and whatever was read so far is still displayed in the dialog.
     */
    public	 fun	finalizaBuscaRotaJson(contexto:Context,`final`:	InputStream)		{
        var	builder:	StringBuilder	=	StringBuilder()
        var	reader:	BufferedReader	=	BufferedReader(InputStreamReader(`final`))
        try	{
            var	line:	String	?	=	reader.readLine()
            while	(line	!=	null)	{
                builder.append(line)
                line	=	reader.readLine();
            }
        }	catch	(e:	Exception)	{
            meutoast(contexto,e.toString());
        }

        // Closing and showing share one try, so an IOException on close skips the dialog and only
        // a toast appears.
        try	{
            reader.close();
            meudialogfragment(contexto,"Resultdo busca",builder.toString());
        }	catch	(e: IOException)	{
            meutoast(contexto,e.toString());
        }

    }

    /**
     * Joins every line of input with no separators and closes input on all paths. After the first
     * line, a read error shows a toast and returns "" instead of throwing.
     */
    @Throws(IOException::class)
    public	 fun	convertStreamToString(contexto:Context,		input	:	InputStream):	String	{
            val reader	=	BufferedReader(InputStreamReader(input))
            // An IOException on this first read propagates, as @Throws declares, after input is closed.
            var line	:	String?	= try { reader.readLine() } catch (e: IOException) { input.close(); throw e }
            var result	=	StringBuilder()
            try	{
                while (line	!=	null)	{
                    result.append(line)
                    line	=	reader.readLine()
                }
            }	catch	(e:	Exception)	{
                meutoast(contexto,e.toString());
                return	""
            }	finally	{
                try	{
                    input.close()
                }	catch	(e:	IOException)	{	meutoast(contexto,e.toString())	}
            }
            return	result.toString()
    }

        /**
         * Reports whether the active network uses Wi-Fi, cellular or Ethernet; it does not test
         * whether the internet can actually be reached. On API 23 and above it reads
         * NetworkCapabilities; below that it reads the older NetworkInfo type.
         */
        public	 fun    ConexaoDisponivel(context:Context):	Boolean	{
            val cm  =  context.getSystemService(Context.CONNECTIVITY_SERVICE)	as	ConnectivityManager
        if  (Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.M){
            val	activeNetwork:	Network?	=  cm.getActiveNetwork()
            if  (activeNetwork  ==  null)
                return  false
            val  networkCapabilities:	NetworkCapabilities?  =  cm.getNetworkCapabilities(activeNetwork)
            if  (networkCapabilities  ==  null)
                return  false
            // Any other transport, such as Bluetooth tethering, returns false, as does a missing
            // active network.
            return  when  {
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)  ->  true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)  ->  true
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)  ->  true
                else  ->  false
            }
        }
        else  {
            val  activeNetwork:	NetworkInfo?  =  cm.activeNetworkInfo

            if  (activeNetwork  ==  null)
                return  false
            return  when  (activeNetwork.type){
                ConnectivityManager.TYPE_WIFI  ->  true
                ConnectivityManager.TYPE_MOBILE  ->  true
                ConnectivityManager.TYPE_ETHERNET  ->  true
                else  ->  false
            }
        }

    }

    /**
     * Shows mensagem in the EditText of layout_meudialog under titulo, with BtnSairMeuDialog wired
     * to close the dialog. Callers use it for error texts and whole server replies.
     */
    fun meudialogfragment(contexto:Context,titulo:String,mensagem:String)
    {
        val	view:	View	=	LayoutInflater.from(contexto).inflate(R.layout.layout_meudialog, null)
        //AlertDialog
        val	builder:	AlertDialog.Builder	=	AlertDialog.Builder(contexto)
        builder.setView(view)
        builder.setTitle(titulo)
        val	txtmsg:	EditText	=	view.findViewById<EditText>(R.id.txtmensagemmeudialog)
        txtmsg.setText(mensagem);
        // The button listener is set after show() because the click handler needs the AlertDialog
        // object that show() returns.
        var	mAlertDialog:AlertDialog	=	builder.show()
        val	btnsair:	Button	=	view.findViewById<Button>(R.id.BtnSairMeuDialog)
        btnsair.setOnClickListener	{	mAlertDialog.dismiss();}}

    /**
     * Toasts need a thread with a Looper, which is why the background tasks send their messages
     * through uiThread.
     */
    public	 fun    meutoast(contexto:Context,mensagem:String){ Toast.makeText(contexto,mensagem,Toast.LENGTH_LONG).show()}

    /**
     * Shows Não and Sim buttons only when SnOk is exactly "SN". The comparison is case-sensitive,
     * so "OK", "ok" or any other text gives a single Ok button.
     */
    public	 fun    meualert(contexto:Context,titulo:String,mensagem:String,SnOk:String):String	{	var	retorno:String	=	""
        val	build1:	AlertDialog.Builder	=	AlertDialog.Builder(contexto);
        build1.setTitle(titulo);
        build1.setMessage(mensagem);
        if	(SnOk	==	"SN"){
            build1.setNegativeButton("Não",	DialogInterface.OnClickListener{	dialog,	all->
                retorno	=	"N"
            });
            build1.setPositiveButton("Sim",	DialogInterface.OnClickListener{	dialog,	all	->
                retorno	=	"S"
            });
        }	else	{
            build1.setPositiveButton("Ok",	DialogInterface.OnClickListener{	dialog,	all	->
                retorno	=	"Ok"
            });
        }
        build1.show();
        return	retorno
    }

    /**
     * Draws view at its current width and height onto a bitmap filled with defaultColor (white by
     * default) and returns it as a quality-100 JPEG in Base64 without line breaks. The view must
     * already be laid out: a zero width or height makes createBitmap throw before the try, so the
     * exception reaches the caller.
     */
    public	 fun    activity_to_bitmapbase64(contexto:Context,view:	View,defaultColor:	Int	=	rgb(255,	255,	255)):	String	{
        var	w		=	view.width;
        var	h		=	view.height;
        val	bitmap:	Bitmap		=	createBitmap(w,	h,	Bitmap.Config.ARGB_8888);
        val	canvas:	Canvas		=	Canvas(bitmap);
        var	photo64:	String	=	"";
        // The fill matters because JPEG has no alpha channel; transparent pixels would otherwise
        // come out black.
        canvas.drawColor(defaultColor);
        view.draw(canvas);
        try	{
            val	byteArrayOutputStream:	ByteArrayOutputStream	=	ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,	100,
                                 byteArrayOutputStream);
            val	byteArray:	ByteArray	=	byteArrayOutputStream.toByteArray();
            photo64	=	Base64.encodeToString(byteArray,	Base64.NO_WRAP);
        }	catch	(e:	Exception)	{
            meutoast(contexto,e.toString())	}
        return	photo64
    }

    /**
     * Returns a JSON object holding password and username from the logged-in user fields. If
     * either field is null or empty, it returns "" with a toast. The name is checked first, so
     * when both are missing only the name message appears.
     */
    @Throws(JSONException::class)
    public	 fun    Credenciais(contexto: Context): String {
        if (nomeusuariologado==null|| nomeusuariologado?.length == 0) {meutoast(contexto, "Nome Usuario Nao Encontrado"); return ""}
        if (senhausuariologado==null|| senhausuariologado?.length == 0) {meutoast(contexto, "Senha Usuario Nao Encontrado"); return ""}
        val jsonObjectSend = JSONObject()
        jsonObjectSend.put("password", senhausuariologado)
        jsonObjectSend.put("username", nomeusuariologado)
        return jsonObjectSend.toString()

    }

    /**
     * Configures a JSON POST on the calling thread, and executePostTask sends CredenciaisJson. The
     * callback always gets a string: either the reply body or text starting with "ERRO-> ",
     * whether the failure happened during setup or during the request.
     */
    fun executePost(urlString : String, CredenciaisJson:String, NomeFucaoRetornoJson: (String?) -> Unit)	{
        // openConnection only creates the connection object. The network is first used when
        // trocarhttp opens the output stream in the background.
        try	{	var urlConnection : URLConnection =URL(urlString).openConnection()
            var http:	HttpURLConnection	=	urlConnection	as	HttpURLConnection

            http.requestMethod	=	"POST";
            http.setRequestProperty("Content-type",	"application/json")
            http.doOutput	=	true;

            doAsync( task	=	executePostTask(http,CredenciaisJson,NomeFucaoRetornoJson))

        }	catch	(e:	Exception)	{
            NomeFucaoRetornoJson("ERRO-> "+e.toString());
        }

    }
    /**
     * POSTs DadosJson and shows the reply in a RETORNO dialog, or the exception in an alert.
     * enviarhttpTask posts both outcomes to the main thread with uiThread.
     */
    public	 fun enviarhttp(contexto:	Context,urlString:	String,DadosJson:	String)	{
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        try	{	var	urlConnection:	URLConnection	=	URL(urlString).openConnection();	var	http:	HttpURLConnection	=	urlConnection	as	HttpURLConnection;
            http.requestMethod	=	"POST";
            http.setRequestProperty("Content-type",	"application/json");
            http.doOutput	=	true;
            doAsync ( task	=	enviarhttpTask(http,DadosJson,contexto))

        }	catch	(e: Exception)	{            meualert(contexto,"Erro ao Enviar",e.toString()	,"ok");
        }

    }

    /**
     * Decodes a Base64 image and sets it as the view's background at its own size; null or empty
     * input clears the background. Invalid Base64 makes Base64.decode throw, which opens the error
     * dialog.
     */
    public	 fun imputarbase64toimagemTamNormal(contexto: Context,imageview: ImageView,imageString:String?):	Unit	{
         if (imageString == null || imageString.length == 0) {
            imageview.background=   null
            return;         }
        try	{
            var	decodedString = Base64.decode(imageString, Base64.NO_WRAP);
            val	bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size);
            imageview.background =  BitmapDrawable(contexto.resources, bitmap)
        }catch	(e:	Exception)	{
            meudialogfragment(contexto,"Erro ao Decodificar Base64",e.toString())
        }
    }
    /**
     * Decodes imageString and draws it stretched to imagewidth by imageheight (400 by 400 by
     * default), without keeping the aspect ratio, then uses the result as the view's background.
     * Example: an 800 by 200 source is scaled by 0.5 horizontally and 2.0 vertically. Empty input
     * calls setImageBitmap(null) and shows a toast.
     */
    public	 fun    imputarbase64toimagem(contexto:Context,imageview:	ImageView,imageString:String,imagewidth:	Int=400,imageheight:	Int=400)	{
        if (imageString.length == 0) {
            imageview.setImageBitmap(null)
            Toast.makeText(contexto, "String Base64 Vazia", Toast.LENGTH_LONG).show()
            return;
        }
        try	{
            var	decodedString = Base64.decode(imageString, Base64.DEFAULT);
            val	bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)

            var	smallbitmap:	Bitmap	=	createBitmap(imagewidth,imageheight,Bitmap.Config.ARGB_8888)
            val	canvas:	Canvas			=	Canvas(smallbitmap)
            val	matrix	=	Matrix();
            // If decodeByteArray returned null because the bytes are not an image, bitmap.width
            // throws NullPointerException, and the catch shows it as a toast.
            matrix.setScale(imagewidth.toFloat()	/	bitmap.width,	imageheight.toFloat()	/	bitmap.height)
            canvas.drawBitmap(bitmap,	matrix,	Paint())

            imageview.background=   BitmapDrawable(contexto.resources, smallbitmap)
        }	catch	(e:	Exception)	{
            meutoast(contexto,e.toString())
        }
    }

    /**
     * Reads the ImageView's background, where the imputarbase64 helpers put images, and returns it
     * as a quality-100 JPEG in Base64 without line breaks. A missing background returns "" with a
     * toast.
     */
    public	 fun imagemtobase64(imageview: ImageView, contexto:	Context)		:	String	{


        if(imageview.background==null){meutoast(contexto,"Sem Imagem a Converter para Base64"); return ""}
        val drawable: Drawable = imageview.background
        // toBitmap reuses a BitmapDrawable's own bitmap. Other drawables are drawn at their
        // intrinsic size, and one without an intrinsic size, such as a plain colour, throws here,
        // outside the try.
        val bitmap: Bitmap = drawable.toBitmap()

        try	{
            val	byteArrayOutputStream:	ByteArrayOutputStream	=	ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,	100,
                                 byteArrayOutputStream);
            val	byteArray:	ByteArray	=	byteArrayOutputStream.toByteArray();
            return	Base64.encodeToString(byteArray,	Base64.NO_WRAP)
        }	catch	(e:	Exception)	{
            meutoast(contexto,e.toString())	}

        return ""
    }

    /**
     * Works like meudialogfragment but shows a Base64 image in dialog_verimg. When decoding fails,
     * the error dialog opens and the image dialog is still shown, without an image.
     */
    public	 fun meudialogfragmentverimg(contexto:Context,titulo:String,imgbase64:String)
    {
        val	view:	View	=	LayoutInflater.from(contexto).inflate(R.layout.dialog_verimg, null)
        //AlertDialog
        val	builder:	AlertDialog.Builder	=	AlertDialog.Builder(contexto)
        builder.setView(view)
        builder.setTitle(titulo)
        try	{
            var	decodedString = Base64.decode(imgbase64, Base64.NO_WRAP);
            val	bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size);
            val	imageview:	ImageView	=	view.findViewById<ImageView>(R.id.dialogimagem);
            imageview.background=  BitmapDrawable(contexto.resources, bitmap)
        }	catch	(e:	Exception)	{
            meudialogfragment(contexto,"Erro ao Decodificar Base64",e.toString())
        }
        var	mAlertDialog:AlertDialog	=	builder.show()
        val	btnsair:	Button	=	view.findViewById<Button>(R.id.BtnSairMeuDialog)
        btnsair.setOnClickListener	{	mAlertDialog.dismiss();}}

    /**
     * POSTs jsonString with JSON Content-Type and Accept headers and shows the reply body in a
     * RETORNO dialog. When there is no connection, it shows an alert and sends nothing.
     */
    fun sendHTTPDataGigaflex(contexto: Context,urlpath: String, jsonString : String){
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        try {
            val url = URL(urlpath)
            // Network work runs in the background. The catch below only sees errors thrown on this
            // thread, such as those from URL(); the background ones reach the handler given to doAsync.
            doAsync({ e -> ContextCompat.getMainExecutor(contexto).execute { meudialogfragment(contexto,"ERRO",e.toString()) } }, task	=	 {
                    val conn = url.openConnection() as HttpURLConnection
                    conn.setDoOutput(true)
                    conn.setDoInput(true)
                    conn.setRequestMethod("POST")
                    conn.setRequestProperty("Content-Type", "application/json")
                    conn.setRequestProperty("Accept", "application/json")
                    val writer = OutputStreamWriter(conn.outputStream)
                    writer.use { it.write(jsonString) }
                    val buffer = StringBuilder()
                    val responseCode: Int = conn.responseCode
                    val reader = BufferedReader(InputStreamReader(conn.inputStream))

                    var s:	String	?=	reader.readLine()
                    while	(s	!=	null)	{
                        // Each line gets a newline appended, so the dialog keeps the server's line
                        // layout and the text ends with a newline.
                        buffer.append(s	+	"\n")
                        s	=	reader.readLine()
                    }
                    reader.close()

                    uiThread {
                        // meudialogfragment builds views, so it must run on the main thread that
                        // uiThread posts to.
                        meudialogfragment(contexto,"RETORNO",buffer.toString())
                    }
            })




        }catch(e:Exception){
            meudialogfragment(contexto,"ERRO",e.toString())
        }

    }

        /**
         * POSTs jsonString through sendHTTPDataTask. The callback later gets the reply body on the
         * UI thread, or null when the request fails there. A malformed urlpath fails in URL()
         * instead: a dialog is shown here and e.toString() is passed to the callback at once.
         */
        fun sendHTTPData(contexto: Context, urlpath: String, jsonString : String,  NomeFucaoRetornoJson: (String?) -> Unit){
            if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}

            try {
                val url = URL(urlpath)
                doAsync(task=sendHTTPDataTask(url,jsonString,NomeFucaoRetornoJson))
            }catch(e:Exception){
                meudialogfragment(contexto,"ERRO",e.toString())
                NomeFucaoRetornoJson(e.toString())
            }
        }


    /**
     * Captures the view the same way as activity_to_bitmapbase64 but with a fixed white fill and
     * JPEG quality 50, which gives smaller output. Here view.draw is inside the try, so errors
     * while drawing become a toast and "" is returned.
     */
    public	 fun    View_To_BitmapBase64(contexto:	Context,view:	View):	String	{
        var	w		=	view.width;
        var	h		=	view.height;
        var defaultColor		=	rgb(255,	255,	255)
        val	bitmap:	Bitmap		=	createBitmap(w,	h,	Bitmap.Config.ARGB_8888);
        val	canvas:	Canvas		=	Canvas(bitmap);
        var photo64="";
        canvas.drawColor(defaultColor);
        try	{
            view.draw(canvas);
            val	byteArrayOutputStream:	ByteArrayOutputStream	=	ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,	50,
                                 byteArrayOutputStream);
            val	byteArray:	ByteArray	=	byteArrayOutputStream.toByteArray();
            photo64	=	Base64.encodeToString(byteArray,	Base64.NO_WRAP);}catch	(e:	Exception)	{	meutoast(contexto,e.toString())}
        return	photo64
    }

    /**
     * Shows a wait dialog, POSTs DadosJson, and lets httpbuscabase64toimageTask close the dialog
     * and put the returned image into imagem. If setting up the connection fails, the dialog is
     * closed here and an alert is shown instead.
     */
    fun httpbuscabase64toimage(contexto:Context,urlString: String, DadosJson : String,imagem:ImageView){
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        var progressdialog = MeuProgressBar(contexto,"Aguarde...")
        progressdialog.ShowDialog()
       try	{
           var	urlConnection:	URLConnection	=	URL(urlString).openConnection();
           var	http:	HttpURLConnection	=	urlConnection	as	HttpURLConnection;
           http.requestMethod	=	"POST";
           http.setRequestProperty("Content-type",	"application/json");
           http.doOutput	=	true;
           // progressdialog is passed into the task so it is closed on the UI thread once the
           // reply arrives, on success and on failure alike.
           doAsync( task	=	 httpbuscabase64toimageTask(http,DadosJson,imagem,contexto,progressdialog))

       }	catch	(e: Exception)	{
           var erromsg = e.toString()
           progressdialog.FecharDialog()
           meualert(contexto,"Erro ao Enviar",erromsg	,"ok");
       }
    }



    /**
     * Hands an ACTION_SEND intent to another app. startActivity returns at once, so the wait
     * dialog opens and closes within this call.
     */
    public	 fun EnviarEmail(contexto:	Context,enviarpara:	String,assunto:	String,
                               mensagem:	String	)		{
        if(!ConexaoDisponivel(contexto)){meualert(contexto,"Acessando Web","Sem Conexao com a a Internet","OK");return}
        var progressdialog = MeuProgressBar(contexto,"Aguarde... Enviando para: ${enviarpara}")
        progressdialog.ShowDialog()
        // O app de e-mail do telefone envia a mensagem HTML ao cliente.
        try {
            // No chooser is used. If no installed app handles text/html, startActivity throws
            // ActivityNotFoundException and the alert shows it.
            val email = Intent(Intent.ACTION_SEND)
            email.type = "text/html"
            email.putExtra(Intent.EXTRA_EMAIL, arrayOf(enviarpara))
            email.putExtra(Intent.EXTRA_SUBJECT, assunto)
            // EXTRA_TEXT gets the HTML rendered as a Spanned and EXTRA_HTML_TEXT gets the raw
            // markup, so apps that read only EXTRA_TEXT still receive styled text.
            email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mensagem, Html.FROM_HTML_MODE_LEGACY))
            email.putExtra(Intent.EXTRA_HTML_TEXT, mensagem)
            contexto.startActivity(email)
        } catch (e: Exception) {
            meualert(contexto, "Erro ao Enviar", e.toString(), "ok")
        }
        progressdialog.FecharDialog()
    }

    // Tarefas de fundo entregues ao doAsync: a rede fica fora da thread de interface e o
    // resultado volta por uiThread.

    // Envia DadosJson (quando houver) e devolve a resposta inteira do servidor.
    private fun trocarhttp(http: HttpURLConnection, DadosJson: String?): String {
        // Writing the body opens the connection. use closes the writer, which closes the request
        // stream before the reply is read.
        if (DadosJson != null) OutputStreamWriter(http.outputStream, Charsets.UTF_8).use { it.write(DadosJson) }
        // readText keeps line breaks, unlike the line-by-line readers above. A status of 400 or
        // above makes inputStream throw an IOException, which each calling task catches.
        return http.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    /**
     * GET is HttpURLConnection's default method, and a null body means nothing is written, so this
     * sends a plain GET and returns the body.
     */
    private fun buscarhttp(urlString: String): String = trocarhttp(URL(urlString).openConnection() as HttpURLConnection, null)

    // Uma falha na requisicao chega ao retorno como null.
    fun sendHTTPDataTask(url: URL, jsonString: String, NomeFucaoRetornoJson: (String?) -> Unit): AnkoAsyncContext<veldetia>.() -> Unit = {
        val resposta = try {
            // The connection is opened inside the background task here, whereas executePost,
            // enviarhttp and httpbuscabase64toimage open theirs on the caller's thread.
            val http = url.openConnection() as HttpURLConnection
            http.requestMethod = "POST"
            http.setRequestProperty("Content-type", "application/json")
            http.doOutput = true
            trocarhttp(http, jsonString)
        } catch (e: Exception) {
            null
        }
        uiThread { NomeFucaoRetornoJson(resposta) }
    }

    fun enviarhttpTask(http: HttpURLConnection, DadosJson: String, contexto: Context): AnkoAsyncContext<veldetia>.() -> Unit = {
        try {
            val resposta = trocarhttp(http, DadosJson)
            // The dialog shows the raw reply body unchanged.
            uiThread { meudialogfragment(contexto, "RETORNO", resposta) }
        } catch (e: Exception) {
            uiThread { meualert(contexto, "Erro ao Enviar", e.toString(), "ok") }
        }
    }

    // A resposta e um array cujo elemento 0 traz sucesso, mensagemerro e imagembase64.
    fun httpbuscabase64toimageTask(http: HttpURLConnection, DadosJson: String, imagem: ImageView, contexto: Context, progressdialog: MeuProgressBar): AnkoAsyncContext<veldetia>.() -> Unit = {
        val resposta = try { trocarhttp(http, DadosJson) } catch (e: Exception) { null }
        uiThread {
            // The wait dialog closes before any parsing, so it goes away even when the reply is
            // missing or its JSON is malformed.
            progressdialog.FecharDialog()
            try {
                if (resposta == null) {
                    meualert(contexto, "Buscar Imagem", "Falha na Conexao...", "OK")
                } else {
                    // The reply must be a JSON array. A bare JSON object or an empty array throws
                    // here, and the error ends up in the alert below.
                    val retorno = JSONArray(resposta).getJSONObject(0)
                    // sucesso is compared exactly with "ok". Any other value, including "OK",
                    // shows mensagemerro, which must then be present or getString throws into the
                    // catch.
                    if (retorno.getString("sucesso") == "ok") imputarbase64toimagemTamNormal(contexto, imagem, retorno.getString("imagembase64"))
                    else meualert(contexto, "Buscar Imagem", retorno.getString("mensagemerro"), "OK")
                }
            } catch (e: Exception) {
                meualert(contexto, "Erro ao Buscar Imagem", e.toString(), "OK")
            }
        }
    }

    /**
     * On failure, the text starts with "ERRO-> ", the same prefix executePost uses for setup
     * errors, so callers can check for one prefix.
     */
    fun executePostTask(http: HttpURLConnection, CredenciaisJson: String, NomeFucaoRetornoJson: (String?) -> Unit): AnkoAsyncContext<veldetia>.() -> Unit = {
        val resposta = try { trocarhttp(http, CredenciaisJson) } catch (e: Exception) { "ERRO-> " + e.toString() }
        uiThread { NomeFucaoRetornoJson(resposta) }
    }

    fun buscarrotaTask(urlString: String, resultado: String?, NomeFucaoRetorno: (String?) -> Unit, contexto: Context): AnkoAsyncContext<veldetia>.() -> Unit = {
        try {
            val rota = buscarhttp(urlString)
            uiThread { NomeFucaoRetorno(rota) }
        } catch (e: Exception) {
            uiThread {
                meutoast(contexto, "BUSCA ROTA FALHOU ${e}")
                // resultado here is the fallback text passed in by buscarrota, so the callback
                // receives that text rather than null.
                NomeFucaoRetorno(resultado)
            }
        }
    }

    fun buscarrotaJsonTask(urlString: String, contexto: Context): AnkoAsyncContext<veldetia>.() -> Unit = {
        try {
            // finalizaBuscaRotaJson takes an InputStream, so the text is encoded again as UTF-8
            // bytes (Kotlin's default) and wrapped as a stream.
            val rota = buscarhttp(urlString).toByteArray()
            uiThread { finalizaBuscaRotaJson(contexto, rota.inputStream()) }
        } catch (e: Exception) {
            uiThread { meutoast(contexto, e.toString()) }
        }
    }

    // Devolve o formatted_address do primeiro resultado, ou resultado quando a busca falha.
    fun buscaenderecoTask(urlString: String, resultado: String?, contexto: Context?, NomeFucaoRetorno: (String?) -> Unit): AnkoAsyncContext<veldetia>.() -> Unit = {
        val endereco = try {
            // An empty results array, as in a ZERO_RESULTS reply, throws at getJSONObject(0), and
            // the callback then receives resultado.
            JSONObject(buscarhttp(urlString)).getJSONArray("results").getJSONObject(0).getString("formatted_address")
        } catch (e: Exception) {
            resultado
        }
        uiThread { NomeFucaoRetorno(endereco) }
    }

}
