package `in`.dortarix.payments

import androidx.fragment.app.FragmentActivity
import kotlin.system.exitProcess
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Example: drives DortarixPaymentsServiceHolder as the app's React Native payments module does for its
 * JavaScript: a holder made before JavaScript listens, initiate, then a holder with JavaScript's callback
 * (queued events arrive), process, back press, terminate. Robolectric hosts the activity.
 * Args: <clientId> <initiate payload JSON | null> <process payload JSON | null>
 */
object PaymentsHolderExample {
    @JvmStatic
    fun main(args: Array<String>) {
        if (args.size != 3) {
            System.err.println("usage: PaymentsHolderExample <clientId> <initiatePayload|null> <processPayload|null>")
            exitProcess(2)
        }
        System.setProperty("payments.example.args", args.joinToString("\n"))
        val result = JUnitCore().run(Module::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Module {
        @Test
        fun run() {
            val (clientId, initiate, process) = System.getProperty("payments.example.args").split("\n")
                .mapIndexed { i, arg -> if (i > 0 && arg == "null") null else arg }
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val early = DortarixPaymentsServiceHolder(activity, clientId!!)
            println("initialised before initiate: ${early.isInitialised()}")
            early.initiate(initiate?.let { JSONObject(it) })
            println("queued while JavaScript is not listening: ${DortarixPaymentsServiceHolder.events.size}")

            val toJavaScript = object : DortarixPaymentsCallbackAdapter() {
                override fun onEvent(data: JSONObject) = println("event to JavaScript: $data")
            }
            val holder = DortarixPaymentsServiceHolder(activity, toJavaScript, clientId)
            println("same services: ${holder.getSdkServices() === early.getSdkServices()}, initialised: ${holder.isInitialised()}")
            holder.process(process?.let { JSONObject(it) })
            println("back press taken by the SDK: ${holder.onBackPressed()}")
            holder.terminate()
            println("initialised after terminate: ${holder.isInitialised()}")
        }
    }
}
