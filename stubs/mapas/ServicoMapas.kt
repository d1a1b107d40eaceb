// Stands in for Google's maps web service: the directions and geocode JSON answers, computed
// from the request's coordinates and the places in lugares.json. For tests; not part of the app.
package servicomapas

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.URLDecoder
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

object ServicoMapas {
    private const val RAIO_TERRA = 6371000.0
    private const val VELOCIDADE = 40 / 3.6 // m/s, 40 km/h

    private data class Ponto(val lat: Double, val lng: Double)
    private class Lugar(val ponto: Ponto, val endereco: String)

    private val lugares: List<Lugar> by lazy { carregarLugares() }

    /** Adds the directions and geocode contexts to [server]; servicoempresa.ProxyHttps brings the https requests to it. */
    fun registrar(server: HttpServer) {
        server.createContext("/maps/api/directions/json") { responder(it, ::direcoes) }
        server.createContext("/maps/api/geocode/json") { responder(it, ::geocodificar) }
    }

    private fun responder(troca: HttpExchange, gerar: (Map<String, String>) -> JSONObject) {
        try {
            val (codigo, json) = try {
                200 to gerar(parametros(troca.requestURI.rawQuery))
            } catch (e: Exception) {
                500 to JSONObject().put("status", "UNKNOWN_ERROR").put("error_message", e.toString())
            }
            val corpo = json.toString().toByteArray(Charsets.UTF_8)
            troca.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            troca.sendResponseHeaders(codigo, corpo.size.toLong())
            troca.responseBody.write(corpo)
        } finally {
            troca.close()
        }
    }

    private fun parametros(query: String?): Map<String, String> =
        query.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val nome = it.substringBefore('=')
            URLDecoder.decode(nome, Charsets.UTF_8) to URLDecoder.decode(it.removePrefix(nome).removePrefix("="), Charsets.UTF_8)
        }

    private fun lerPonto(texto: String?): Ponto? {
        val partes = texto?.split(',')?.takeIf { it.size == 2 } ?: return null
        val lat = partes[0].trim().toDoubleOrNull() ?: return null
        val lng = partes[1].trim().toDoubleOrNull() ?: return null
        return if (lat in -90.0..90.0 && lng in -180.0..180.0) Ponto(lat, lng) else null
    }

    private fun invalido(lista: String, parametro: String) = JSONObject().put("status", "INVALID_REQUEST")
        .put(lista, JSONArray()).put("error_message", "Invalid request. Missing or invalid '$parametro' parameter.")

    /**
     * Google's Directions service follows roads; this stub instead draws a straight line from
     * origin to destination, split into three equal steps and timed at a fixed 40 km/h. It ignores
     * every parameter other than origin and destination, the API key included.
     */
    private fun direcoes(q: Map<String, String>): JSONObject {
        val origem = lerPonto(q["origin"]) ?: return invalido("routes", "origin")
        val destino = lerPonto(q["destination"]) ?: return invalido("routes", "destination")
        val marcos = (0..3).map { interpolar(origem, destino, it / 3.0) }
        val passos = JSONArray()
        marcos.zipWithNext { a, b ->
            val pontos = codificar(listOf(a, interpolar(a, b, 0.5), b))
            passos.put(trecho(a, b).put("polyline", JSONObject().put("points", pontos)).put("travel_mode", "DRIVING"))
        }
        val perna = trecho(origem, destino).put("steps", passos)
            .put("start_address", maisProximo(origem).endereco).put("end_address", maisProximo(destino).endereco)
        val limites = JSONObject()
            .put("northeast", local(Ponto(maxOf(origem.lat, destino.lat), maxOf(origem.lng, destino.lng))))
            .put("southwest", local(Ponto(minOf(origem.lat, destino.lat), minOf(origem.lng, destino.lng))))
        val rota = JSONObject().put("summary", "Linha reta").put("bounds", limites).put("legs", JSONArray().put(perna))
            .put("overview_polyline", JSONObject().put("points", codificar(marcos)))
            .put("warnings", JSONArray()).put("waypoint_order", JSONArray()).put("copyrights", "Dados fictícios de teste")
        return JSONObject().put("status", "OK").put("routes", JSONArray().put(rota))
    }

    /**
     * Google's reverse geocoding returns a list of candidate addresses with their components. This
     * stub reads only latlng and returns one result: the nearest place in lugares.json, however
     * far away it is.
     */
    private fun geocodificar(q: Map<String, String>): JSONObject {
        val ponto = lerPonto(q["latlng"]) ?: return invalido("results", "latlng")
        val lugar = maisProximo(ponto)
        val geometria = JSONObject().put("location", local(lugar.ponto)).put("location_type", "ROOFTOP")
        val resultado = JSONObject().put("formatted_address", lugar.endereco).put("geometry", geometria)
            .put("types", JSONArray().put("street_address"))
        return JSONObject().put("status", "OK").put("results", JSONArray().put(resultado))
    }

    /** Distance, duration and end points of the straight stretch a→b, as a leg or a step has them. */
    private fun trecho(a: Ponto, b: Ponto): JSONObject {
        val metros = distancia(a, b).roundToInt()
        val segundos = (metros / VELOCIDADE).roundToInt()
        val minutos = maxOf(1, (segundos / 60.0).roundToInt())
        val textoDistancia = if (metros < 1000) "$metros m" else String.format(Locale("pt", "BR"), "%.1f km", metros / 1000.0)
        val textoDuracao = if (minutos < 60) "$minutos min" else "${minutos / 60} h ${minutos % 60} min"
        return JSONObject()
            .put("distance", JSONObject().put("text", textoDistancia).put("value", metros))
            .put("duration", JSONObject().put("text", textoDuracao).put("value", segundos))
            .put("start_location", local(a)).put("end_location", local(b))
    }

    private fun local(p: Ponto) = JSONObject().put("lat", p.lat).put("lng", p.lng)

    // t = 0 gives a and t = 1 gives b exactly.
    private fun interpolar(a: Ponto, b: Ponto, t: Double) = Ponto((1 - t) * a.lat + t * b.lat, (1 - t) * a.lng + t * b.lng)

    private fun distancia(a: Ponto, b: Ponto): Double {
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLng = Math.toRadians(b.lng - a.lng)
        val h = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * RAIO_TERRA * asin(sqrt(min(1.0, h)))
    }

    private fun maisProximo(p: Ponto): Lugar = lugares.minBy { distancia(p, it.ponto) }

    /** Maps encoded polyline: per point, lat then lng deltas in 1e-5 degrees. */
    private fun codificar(pontos: List<Ponto>): String {
        val saida = StringBuilder()
        var anterior = 0L to 0L
        for (p in pontos) {
            val atual = Math.round(p.lat * 1e5) to Math.round(p.lng * 1e5)
            for (delta in listOf(atual.first - anterior.first, atual.second - anterior.second)) {
                var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
                while (v >= 0x20) {
                    saida.append(((0x20L or (v and 0x1f)) + 63).toInt().toChar())
                    v = v shr 5
                }
                saida.append((v + 63).toInt().toChar())
            }
            anterior = atual
        }
        return saida.toString()
    }

    private fun carregarLugares(): List<Lugar> {
        val dados = JSONArray(File(System.getProperty("mapas.lugares") ?: "stubs/mapas/lugares.json").readText(Charsets.UTF_8))
        return (0 until dados.length()).map { i ->
            val l = dados.getJSONObject(i)
            val endereco = "${l.getString("logradouro")}, ${l.getString("numero")} - ${l.getString("bairro")}, " +
                "${l.getString("cidade")} - ${l.getString("uf")}, ${l.getString("cep")}, Brasil"
            Lugar(Ponto(l.getDouble("lat"), l.getDouble("lng")), endereco)
        }
    }
}
