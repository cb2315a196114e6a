package com.daldelin.kakuybreak.proportion;

/**
 * Clase utilizada para almacenar en una unica clase los datos obtenidos en las mediciones de
 * una vista, almacenado el alto, ancho, proporciones de ancho y alto y relacion alto-ancho.
 *
 */
public class ViewMesures {
    /**
     * Holds one measurement and is not changed after construction. ratioHoW is height/width,
     * scaled by 100 when built by calculateProporcionally. The constructor takes width before
     * height.
     */
    private int height;
    private float heightProportion;
    private float ratioHoW;
    private int width;
    private float widthProportion;

    public ViewMesures(int width, int height, float widthProportion, float heightProportion, float ratioHoW) {
        this.height = height;
        this.heightProportion = heightProportion;
        this.ratioHoW = ratioHoW;
        this.width = width;
        this.widthProportion = widthProportion;
    }

    public int getHeight() {
        return height;
    }

    public float getHeightProportion() {
        return heightProportion;
    }

    public float getRatioHoW() {
        return ratioHoW;
    }

    public int getWidth() {
        return width;
    }

    public float getWidthProportion() {
        return widthProportion;
    }

    @Override
    public String toString() {
        return "ViewMesures{" +
                "height=" + height +
                ", width=" + width +
                ", widthProportion=" + widthProportion +
                ", heightProportion=" + heightProportion +
                ", ratioHoW=" + ratioHoW +
                '}';
    }

}
