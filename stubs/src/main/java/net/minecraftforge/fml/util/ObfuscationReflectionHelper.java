// Stand-in for Forge's ObfuscationReflectionHelper: reads a declared field by its (SRG) name.
package net.minecraftforge.fml.util;

public final class ObfuscationReflectionHelper {
    private ObfuscationReflectionHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> owner, E instance, String fieldName) {
        try {
            // Uses the name as given, where Forge first remaps it.
            var f = owner.getDeclaredField(fieldName);
            f.setAccessible(true);
            return (T) f.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to read field " + fieldName + " of " + owner.getName(), e);
        }
    }
}
