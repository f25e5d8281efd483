package com.apptimize;

// Decompiler access tag for BitmapDeliverer's constructor.
final class ImageLoaderAccess {
}
