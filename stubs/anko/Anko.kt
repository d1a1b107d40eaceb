// Stand-in for the doAsync / uiThread part of the Anko library, which no package registry serves.
// Only the members the app calls: the task runs on a background thread, uiThread posts to the
// main looper with the receiver; what the task throws goes to exceptionHandler on the background
// thread, or is printed when there is none.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val receiver: T)

private val tarefas = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val contexto = AnkoAsyncContext(this)
    return tarefas.submit<Unit> {
        try {
            contexto.task()
        } catch (e: Throwable) {
            if (exceptionHandler != null) exceptionHandler(e) else e.printStackTrace()
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean = Handler(Looper.getMainLooper()).post { f(receiver) }
