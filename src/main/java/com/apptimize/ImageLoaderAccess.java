package com.apptimize;

// Marker parameter type of BitmapDeliverer's constructor.
final class ImageLoaderAccess {
}
