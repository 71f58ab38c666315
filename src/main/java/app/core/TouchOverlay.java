/*
 * Turns Android MotionEvents into down, move and up callbacks on a BaseCanvas host. Raw pixels
 * become canvas coordinates by dividing by BaseCanvas.scaleX or scaleY and subtracting offsetX or
 * offsetY. Before each callback, selectPointer passes the host the pointer id through a reflected
 * method, so the host handles one pointer at a time. Per-pointer position and state arrays are
 * created on the first touch event and read by paintOverlay, which draws only pointer 0. Pointer
 * ids at or above BaseCanvas.maxPointers are dropped.
 */
package app.core;

import android.view.MotionEvent;

import java.io.InputStream;
import java.lang.reflect.Method;

/**
 * Draws a touch indicator for the first pointer on top of the canvas and dispatches touch events.
 * The indicator is a colored circle (blue=down, red=up, green=move) next to a box showing its coordinates.
 */
class TouchOverlay implements TouchLayer {
    final BaseCanvas host;
    Method selectMethod;
    /**
     * Indexed by pointer id and held in canvas coordinates, so the overlay and the up callbacks
     * can reuse the last known position.
     */
    private float[] pointerX, pointerY;
    /**
     * Codes: 0 down, 1 up (also the starting value), 2 moved.
     */
    private int[] pointerState;
    public TouchOverlay(BaseCanvas host, Method selectMethod) {
        this.host = host;
        this.selectMethod = selectMethod;
    }


    public void paintOverlay(Graphics g) {
        // Nothing is drawn until the first touch event allocates the arrays.
        if (pointerX != null) {
            // Only pointer 0's state picks the color; other tracked pointers are never drawn.
            switch (pointerState[0]) {
                case 0:
                    g.setColor(255);
                    break;
                case 1:
                    g.setColor(16711680);
                    break;
                case 2:
                    g.setColor(65280);
                    break;
            }

            // The caller's clip is saved so the overlay can restore it when done.
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();
            // A 22x22 clip centred on the point bounds the 20x20 circle; a touch at (50, 40) clips
            // from (39, 29) to (61, 51) and fills the circle from (40, 30).
            g.setClip((int) pointerX[0] - 11, (int) pointerY[0] - 11, 22, 22);
            g.fillArc((int) pointerX[0] - 10, (int) pointerY[0] - 10, 20, 20, 0, 360);
            g.setColor(0);
            // The color is now black, so this 2x2 dot marks the exact point.
            g.fillRect((int) pointerX[0] - 1, (int) pointerY[0] - 1, 2, 2);
            // Switches to a 101x31 box at the top left for the coordinate readout.
            g.setClip(0, 0, 101, 31);

            // Still black: draws 15 lines on rows 0, 2, …, 28, giving the text a striped backing.
            for (int i = 0; i < 30; i += 2) {
                g.drawLine(0, i, 100, i);
            }

            // White text shows the raw float coordinates, X on row 1 and Y on row 15.
            g.setColor(16777215);
            g.drawString("TSX: " + pointerX[0], 1, 1, 0);
            g.drawString("TSY: " + pointerY[0], 1, 15, 0);
            // Restoring the saved clip keeps later painting by the caller unaffected.
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }

    }

    /**
     * Handle a raw Android MotionEvent and dispatch to host canvas pointer callbacks.
     * Tracks up to BaseCanvas.maxPointers touch points.
     *
     * @param event the motion event from Android
     * @return always true
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Each slot starts at (-1, -1) with state 1, so the release loop in UP and CANCEL skips
        // pointers never seen.
        if (pointerX == null) {
            pointerX = new float[BaseCanvas.maxPointers];
            pointerY = new float[BaseCanvas.maxPointers];
            pointerState = new int[BaseCanvas.maxPointers];

            for (int i = 0; i < BaseCanvas.maxPointers; ++i) {
                pointerX[i] = -1F;
                pointerY[i] = -1F;
                pointerState[i] = 1;
            }
        }

        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        int pointerId = event.getPointerId(actionIndex);
        int pointerCount = event.getPointerCount();
        // For example, raw x 300 with scaleX 1.5 and offsetX 20 gives 300 / 1.5 - 20 = 180.
        float x = event.getX(actionIndex) / BaseCanvas.scaleX - BaseCanvas.offsetX;
        float y = event.getY(actionIndex) / BaseCanvas.scaleY - BaseCanvas.offsetY;
        int otherId;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Ids beyond the arrays are skipped rather than indexed.
                if (pointerId < BaseCanvas.maxPointers) {
                    selectPointer(pointerId);
                    this.host.onPointerDown((int) x, (int) y);
                    pointerX[pointerId] = x;
                    pointerY[pointerId] = y;
                    pointerState[pointerId] = 0;
                }

                // A DOWN that already carries several pointers also reports each other in-range
                // pointer as a down.
                if (pointerCount > 1) {
                    for (int i = 0; i < pointerCount; ++i) {
                        if (i != actionIndex && event.getPointerId(i) < BaseCanvas.maxPointers) {
                            otherId = event.getPointerId(i);
                            float u = event.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
                            float v = event.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
                            selectPointer(otherId);
                            this.host.onPointerDown((int) u, (int) v);
                            pointerX[otherId] = u;
                            pointerY[otherId] = v;
                            pointerState[otherId] = 0;
                        }
                    }
                }
            // DOWN falls through to this break. OUTSIDE is ignored; CANCEL releases every pointer
            // still down, as the final UP does.
            case MotionEvent.ACTION_OUTSIDE:
            default:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The up uses the stored position from the last down or move, not the event's
                // coordinates.
                if (pointerId < BaseCanvas.maxPointers) {
                    selectPointer(pointerId);
                    this.host.onPointerUp((int) pointerX[pointerId], (int) pointerY[pointerId]);
                    pointerState[pointerId] = 1;
                }

                // Every other pointer not yet in state 1 then gets an up too, so after the last UP
                // or a CANCEL no pointer is left marked down.
                for (otherId = 0; otherId < BaseCanvas.maxPointers; ++otherId) {
                    if (otherId != pointerId && pointerState[otherId] != 1) {
                        selectPointer(otherId);
                        this.host.onPointerUp((int) pointerX[otherId], (int) pointerY[otherId]);
                        pointerState[otherId] = 1;
                    }
                }
                break;
            // The pointer at the action index is reported first, then each other in-range pointer
            // with its own coordinates.
            case MotionEvent.ACTION_MOVE:
                if (pointerId < BaseCanvas.maxPointers) {
                    selectPointer(pointerId);
                    this.host.onPointerMove((int) x, (int) y);
                    pointerX[pointerId] = x;
                    pointerY[pointerId] = y;
                    pointerState[pointerId] = 2;
                }

                if (pointerCount > 1) {
                    for (int i = 0; i < pointerCount; ++i) {
                        if (i != actionIndex && event.getPointerId(i) < BaseCanvas.maxPointers) {
                            otherId = event.getPointerId(i);
                            float u = event.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
                            float v = event.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
                            selectPointer(otherId);
                            this.host.onPointerMove((int) u, (int) v);
                            pointerX[otherId] = u;
                            pointerY[otherId] = v;
                            pointerState[otherId] = 2;
                        }
                    }
                }
                break;
            // The new pointer gets a down, and the pointers already touching are re-reported as
            // moves with their current coordinates.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerId < BaseCanvas.maxPointers) {
                    selectPointer(pointerId);
                    this.host.onPointerDown((int) x, (int) y);
                    pointerX[pointerId] = x;
                    pointerY[pointerId] = y;
                    pointerState[pointerId] = 0;
                }

                for (int i = 0; i < pointerCount; ++i) {
                    if (i != actionIndex && event.getPointerId(i) < BaseCanvas.maxPointers) {
                        otherId = event.getPointerId(i);
                        float u = event.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
                        float v = event.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
                        selectPointer(otherId);
                        this.host.onPointerMove((int) u, (int) v);
                        pointerX[otherId] = u;
                        pointerY[otherId] = v;
                        pointerState[otherId] = 2;
                    }
                }
                break;
            // The lifted pointer gets an up at its stored position, while the remaining pointers
            // are refreshed as moves.
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerId < BaseCanvas.maxPointers) {
                    selectPointer(pointerId);
                    this.host.onPointerUp((int) pointerX[pointerId], (int) pointerY[pointerId]);
                    pointerState[pointerId] = 1;
                }

                for (int i = 0; i < pointerCount; ++i) {
                    if (i != actionIndex && event.getPointerId(i) < BaseCanvas.maxPointers) {
                        otherId = event.getPointerId(i);
                        float u = event.getX(i) / BaseCanvas.scaleX - BaseCanvas.offsetX;
                        float v = event.getY(i) / BaseCanvas.scaleY - BaseCanvas.offsetY;
                        selectPointer(otherId);
                        this.host.onPointerMove((int) u, (int) v);
                        pointerX[otherId] = u;
                        pointerY[otherId] = v;
                        pointerState[otherId] = 2;
                    }
                }
        }

        // Every event, including ignored ones, is reported as handled.
        return true;
    }

    /**
     * Passes the pointer id to the host through the reflected method; failures are ignored.
     *
     * @param pointerId pointer id
     */
    public void selectPointer(int pointerId) {
        // The id is boxed for the reflective call, and a null selectMethod throws an exception
        // that the catch also absorbs, so the pointer callbacks that follow still run.
        try {
            this.selectMethod.invoke(this.host, new Integer(pointerId));
        } catch (Exception e) {
        }

    }

    /**
     * The class argument is unused; lookup goes through AppContext by name.
     */
    public static final InputStream openResource(Class c, String name) {
        return AppContext.getResourceAsStream(name);
    }
}
