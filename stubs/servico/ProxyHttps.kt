// Stands in for the network between the phone and the company's and the maps' web services, for the
// tests and the example: it is not part of the app. An HTTPS proxy (-Dhttps.proxyHost/-Dhttps.proxyPort)
// that answers CONNECT to the hosts the app names, ends TLS with a certificate for them made by keytool
// at start-up, and hands the requests to the stand-ins' plain HTTP server on this machine. Any other
// request, plain HTTP included, gets 502.
package servicoempresa

import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread

object ProxyHttps {
    /** The company's web service and the maps web service, as the app names them. */
    private val HOSTS = listOf("203.0.113.10", "maps.googleapis.com")
    private const val SENHA = "proxyhttps"

    private val ssl: SSLContext by lazy { criarSsl() }

    /** Context holding the generated key and trusting its certificate. */
    fun contextoSsl(): SSLContext = ssl

    /** Starts the proxy on 127.0.0.1:[porta] (0 = any free port) in front of [portaServidor]; returns its port. */
    fun iniciar(portaServidor: Int, porta: Int = 0): Int {
        val socket = ServerSocket(porta, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true, name = "proxy-https") {
            while (true) {
                val cliente = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { tunel(cliente, portaServidor) }
            }
        }
        return socket.localPort
    }

    private fun criarSsl(): SSLContext {
        val pasta = Files.createTempDirectory("proxyhttps")
        try {
            val arquivo = pasta.resolve("proxy.p12")
            val nomes = HOSTS.joinToString(",") { if (it[0].isDigit()) "ip:$it" else "dns:$it" }
            val processo = ProcessBuilder(
                System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "proxy",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=${HOSTS[0]}", "-ext", "SAN=$nomes",
                "-storetype", "PKCS12", "-keystore", arquivo.toString(), "-storepass", SENHA, "-keypass", SENHA, "-noprompt",
            ).redirectErrorStream(true).start()
            val saida = processo.inputStream.readBytes().toString(Charsets.UTF_8)
            check(processo.waitFor() == 0) { "keytool failed: $saida" }
            val chaves = KeyStore.getInstance("PKCS12")
            Files.newInputStream(arquivo).use { chaves.load(it, SENHA.toCharArray()) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(chaves, SENHA.toCharArray()) }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(chaves) }
            return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, tmf.trustManagers, null) }
        } finally {
            pasta.toFile().deleteRecursively()
        }
    }

    /** One CONNECT to a known host: answer 200, end TLS and pipe the plain bytes both ways to the server. */
    private fun tunel(cliente: Socket, portaServidor: Int) {
        cliente.use {
            val entrada = cliente.getInputStream()
            val cabecalho = StringBuilder()
            while (!cabecalho.endsWith("\r\n\r\n") && cabecalho.length < 8192) {
                val b = entrada.read()
                if (b < 0) return
                cabecalho.append(b.toChar())
            }
            val linha = cabecalho.lineSequence().first().split(' ')
            if (linha.size < 2 || linha[0] != "CONNECT" || linha[1].substringBeforeLast(':').lowercase() !in HOSTS) {
                cliente.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
                return
            }
            cliente.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            val tls = ssl.socketFactory.createSocket(cliente, null, cliente.port, false) as SSLSocket
            tls.useClientMode = false
            Socket(InetAddress.getLoopbackAddress(), portaServidor).use { servidor ->
                val ida = thread(isDaemon = true) { copiar(tls.inputStream, servidor) }
                copiar(servidor.getInputStream(), tls)
                ida.join()
            }
        }
    }

    private fun copiar(de: InputStream, para: Socket) {
        try {
            de.copyTo(para.getOutputStream())
        } catch (e: IOException) {
            // the other side went away; the tunnel closes below
        } finally {
            runCatching { para.shutdownOutput() }
        }
    }
}
