package com.apptimize;

// Marks an image-valued property type other than Drawable (ViewEventRegistry checks its scheme).
public interface ImageSource {
}
