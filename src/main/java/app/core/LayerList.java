/*
 * Collection of layers meant to be painted at an offset through a viewport. In this class getLayer
 * returns null, getSize returns 0, and the other methods store nothing; loadResource forwards
 * names to AppContext.
 */
package app.core;

import java.io.InputStream;

public class LayerList {

    public static final InputStream loadResource(Class type, String name) {
        return AppContext.getResourceAsStream(name);
    }

    public void addLayer(Layer layer) {
        
    }

    public void insertLayer(Layer layer, int index) {
        
    }

    public Layer getLayer(int layerIndex) {
        return null;
    }

    public void removeLayer(Layer layer) {
        
    }

    public void paintLayers(Graphics gfx, int xOffset, int yOffset) {
        
    }

    public int getSize() {
        return 0;
    }

    public void setViewport(int x1, int y1, int x2, int y2) {
        
    }

}
