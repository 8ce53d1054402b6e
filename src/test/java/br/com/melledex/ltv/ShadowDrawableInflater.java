package br.com.melledex.ltv;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric gives Resources the JVM's class loader, which holds android-all outside the sandbox,
 * so a drawable that XML names by class (the material ProgressBar's) would not be a sandbox
 * Drawable. This loads it with the sandbox's loader instead.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

    @Implementation
    protected Drawable inflateFromClass(String className) throws ReflectiveOperationException {
        return Class.forName(className, true, Drawable.class.getClassLoader())
                .asSubclass(Drawable.class).getConstructor().newInstance();
    }
}
