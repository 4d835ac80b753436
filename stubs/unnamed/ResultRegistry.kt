/*
 * Stand-in for the activity-result registry and the toolkit's launcher glue. Only the contract
 * TaggedValue(5), "request several permissions", is known: launch(String[]) answers at once with a
 * Map<String, Boolean> when all are granted, else asks the activity, whose permission result comes
 * back here by request code and goes to the registered callback.
 */
package unnamed

import android.app.Activity
import android.content.pm.PackageManager

class ResultRegistry(private val activity: Activity) {
    private val callbacks = HashMap<Int, Callback1>()
    private val codes = HashMap<String, Int>()

    inner class Launcher(private val code: Int) {
        fun launch(input: Any?) {
            @Suppress("UNCHECKED_CAST")
            val permissions = input as Array<String>
            if (permissions.all { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                callbacks[code]?.invoke(permissions.associateWith { true })
            } else {
                activity.requestPermissions(permissions, code)
            }
        }

        fun unregister() {
            callbacks.remove(code)
        }
    }

    fun register(key: String, contract: TaggedValue, callback: Callback1): Launcher {
        val code = codes.getOrPut(key) { codes.size + 1 }
        callbacks[code] = callback
        return Launcher(code)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callback = callbacks[requestCode] ?: return
        val result = permissions.indices.associate { permissions[it] to (grantResults[it] == PackageManager.PERMISSION_GRANTED) }
        callback.invoke(result)
    }
}

/** Holds the launcher the registration effect got. */
class LauncherRef {
    @JvmField
    var launcher: ResultRegistry.Launcher? = null

    fun launch(input: Any?) = (launcher ?: throw IllegalStateException("Launcher has not been initialized")).launch(input)
}

/** The launcher the app keeps; it survives re-registration. */
class ManagedLauncher(private val ref: LauncherRef) {
    fun launch(input: Any?) = ref.launch(input)
}

/** Registers the launcher (variant 0): the callback always calls the newest result callback. */
class RegisterLauncherEffect(
    private val ref: LauncherRef,
    private val registry: ResultRegistry,
    private val key: String,
    private val contract: TaggedValue,
    private val currentOnResult: ChannelParam,
    private val variant: Int,
) : Callback1 {
    override fun invoke(value: Any?): Any? {
        val launcher = registry.register(key, contract) { (currentOnResult.value as Callback1).invoke(it) }
        ref.launcher = launcher
        return Action {
            launcher.unregister()
            ref.launcher = null
            null
        }
    }
}

/** A remembered effect: runs [effect] when remembered and its returned disposer when forgotten. */
class DisposableEffectHandle(private val effect: Callback1) : RememberObserver {
    private var disposer: Action? = null

    override fun onRemembered() {
        disposer = effect.invoke(this) as Action
    }

    override fun onForgotten() {
        disposer?.invoke()
        disposer = null
    }
}
