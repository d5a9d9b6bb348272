/*
 * Finds a generic type argument of an object's class with reflection, walking up superclasses.
 */
package app.util

import java.lang.reflect.ParameterizedType

/**
 * 取对象所属类声明的泛型实参，如 HomeViewModel : GeneralViewModel<HomeRepository> 取得 HomeRepository。
 */
object GenericClassUtil {

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    @JvmOverloads
    fun <T> getGenericClass(obj: Any, index: Int = 0): Class<T> {
        var cls: Class<*> = obj.javaClass
        var type = cls.genericSuperclass
        // 沿父类向上，找到第一个带泛型实参的父类
        while (type !is ParameterizedType) {
            cls = cls.superclass ?: throw IllegalArgumentException("${obj.javaClass.name} 没有泛型父类")
            type = cls.genericSuperclass
        }
        // index counts the arguments of the first parameterized superclass found; one past their
        // count throws.
        val arg = type.actualTypeArguments[index]
        // A parameterized argument such as List<String> gives its raw class, List.
        return (if (arg is ParameterizedType) arg.rawType else arg) as Class<T>
    }
}
