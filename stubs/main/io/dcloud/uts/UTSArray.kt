// Stand-in for the hybrid-app runtime's array, object and JSON types (io.dcloud.uts): only what
// the modules use.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T>() {
	fun push(vararg items: T): Int {
		addAll(items)
		return size
	}
}

fun <T> _uA(vararg items: T): UTSArray<T> {
	return UTSArray<T>().apply { addAll(items) }
}

open class UTSObject

open class UTSJSONObject

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
annotation class JsonNotNull

object console {
	fun log(vararg args: Any?) {
		println(args.joinToString(" "))
	}
}
