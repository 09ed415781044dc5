package com.alivc.rtc.internal;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Modifier;

/**
 * Small reflection helper wrapping either a class or an object.
 */
public class Reflector {
    /**
     * This wrapper exception wraps checked exceptions being thrown while
     * using the <code>Reflector</code> API
     */
    public static class ReflectException extends RuntimeException {

        public ReflectException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Wrap a class.
     *
     * @param t The wrapped class
     * @return A wrapped class
     */
    public static Reflector forClass(Class<?> t) {
        return new Reflector(t);
    }

    public static Reflector forObject(Object object) {
        return new Reflector(object);
    }

    /**
     * This method attempts to make an {@link AccessibleObject} accessible.
     * Public members of public classes are returned unchanged; otherwise it
     * calls {@link AccessibleObject#setAccessible(boolean)} if needed.
     *
     * @param accessible the accessible object to be made accessible.
     */
    public static <T extends AccessibleObject> T makeAccessible(T accessible) {
        // A null input is passed back unchanged.
        if (accessible == null) {
            return null;
        }

        if (accessible instanceof Member) {
            Member member = (Member) accessible;

            // Public members of public classes are returned as-is, with no accessibility change.
            if (Modifier.isPublic(member.getModifiers()) &&
                    Modifier.isPublic(member.getDeclaringClass().getModifiers())) {

                return accessible;
            }
        }

        if (!accessible.isAccessible()) {
            accessible.setAccessible(true);
        }

        return accessible;
    }

    /**
     * This is our type reference that can delegate Class or Object reflection operations
     */
    private final Object target;
    /**
     * True when the target is itself the class; false when it is an instance whose runtime class
     * is used.
     */
    private final boolean isClassRef;

    private Reflector(Class<?> targetClass) {
        this.target = targetClass;
        this.isClassRef = true;
    }

    private Reflector(Object targetObject) {
        this.target = targetObject;
        this.isClassRef = false;
    }

    /**
     * A null argument matches any declared type, and primitive types are compared through their
     * wrapper classes, so int matches Integer.
     */
    private boolean parametersMatch(Class<?>[] declaredTypes, Class<?>[] actualTypes) {
        if (declaredTypes.length != actualTypes.length) {
            return false;
        }

        for (int i = 0; i < actualTypes.length; i++) {
            // For a null argument the check is skipped, so a null can match a primitive parameter
            // and then fail at invocation.
            if (actualTypes[i] != NullArgMarker.class) {
                if(!wrapPrimitive(declaredTypes[i]).isAssignableFrom(wrapPrimitive(actualTypes[i]))) {
                    return false;
                }
            }
        }

        return true;
    };

    /**
     * All reflection failures, including exceptions thrown by the constructor itself, surface as
     * ReflectException.
     */
    private static Reflector instantiate(Constructor<?> constructor, Object... args) throws ReflectException {
        try {
            return forObject(makeAccessible(constructor).newInstance(args));
        }
        catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    private static class NullArgMarker {}

    private static Class<?>[] typesOf(Object... args) {
        // A null varargs array is treated as having no arguments.
        if (args == null) {
            return new Class[0];
        }

        Class<?>[] argTypes = new Class[args.length];

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            argTypes[i] = arg == null ? NullArgMarker.class : arg.getClass();
        }

        return argTypes;
    }

    /**
     * Maps primitive classes to their boxed equivalents and returns any other type unchanged; for
     * example, int.class becomes Integer.class.
     */
    public static Class<?> wrapPrimitive(Class<?> type) {
        if (type == null) {
            return null;
        }
        else if (!type.isPrimitive()) {
            return type;
        }
        else {
            if (Boolean.TYPE == type) {
                return Boolean.class;
            }
            else if (Integer.TYPE == type) {
                return Integer.class;
            }
            else if (Long.TYPE == type) {
                return Long.class;
            }
            else if (Short.TYPE == type) {
                return Short.class;
            }
            else if (Byte.TYPE == type) {
                return Byte.class;
            }
            else if (Double.TYPE == type) {
                return Double.class;
            }
            else if (Float.TYPE == type) {
                return Float.class;
            }
            else if (Character.TYPE == type) {
                return Character.class;
            }
            else if (Void.TYPE == type) {
                return Void.class;
            }
        }

        return type;
    }

    /**
     * Get the wrapped object
     */
    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }

    /**
     * Create a new instance of the wrapped class, using the given constructor
     * arguments.
     *
     * @param args The arguments to be passed to the constructor
     * @return The wrapped new object, to be used for further reflection.
     * @throws ReflectException If any reflection exception occurred.
     */
    public Reflector create(Object... args) throws ReflectException {
        Class<?>[] types = typesOf(args);

        // Try invoking the "canonical" constructor, i.e. the one with exact
        // matching argument types
        try {
            // Exact lookup fails whenever an argument is null or boxed, for example an Integer
            // passed for an int parameter.
            Constructor<?> constructor = type().getDeclaredConstructor(types);
            return instantiate(constructor, args);
        }

        // If there is no such constructor, use the first declared constructor
        // whose parameter types accept the arguments
        catch (NoSuchMethodException e) {
            // The first compatible constructor in declaration order wins, so overloads that are
            // ambiguous for the given arguments resolve arbitrarily.
            for (Constructor<?> constructor : type().getDeclaredConstructors()) {
                if (parametersMatch(constructor.getParameterTypes(), types)) {
                    return instantiate(constructor, args);
                }
            }

            // Reports the original NoSuchMethodException as the cause when no constructor fits.
            throw new ReflectException(e);
        }
    }

    @Override
    public int hashCode() {
        // Equality and hashing delegate to the target, so two wrappers around equal targets are
        // equal.
        return target.hashCode();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj) {
        if (obj instanceof Reflector) {
            return target.equals(((Reflector) obj).get());
        }

        return false;
    }

    @Override
    public String toString() {
        return target.toString();
    }

    /**
     * For a class reference this returns the class itself, not Class.class.
     */
    public Class<?> type() {
        if (isClassRef)
            return (Class<?>) target;
        else
            return target.getClass();
    }

}
