/*
 * isSubclassOf is true when type equals, extends or implements superClass, and false when either
 * argument is null.
 */
package ctrip.business.orm;

public class ReflectionUtils {
    public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {
        return type != null && superClass != null && superClass.isAssignableFrom(type);
    }
}
