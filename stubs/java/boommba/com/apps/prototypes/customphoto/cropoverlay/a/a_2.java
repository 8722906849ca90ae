/*
 * Stand-in for the crop box edges of the photo cropper library (boommba...customphoto.cropoverlay.a.a_2), which
 * PhotoEdit reads. The library can't be had. CropOverlayView places the edges; c() is an edge's coordinate in the
 * overlay, a() and b() the box's width and height.
 */
package boommba.com.apps.prototypes.customphoto.cropoverlay.a;

public enum a_2 {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float c() {
        return coordinate;
    }

    public void d(float coordinate) {
        this.coordinate = coordinate;
    }

    public static float a() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float b() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
