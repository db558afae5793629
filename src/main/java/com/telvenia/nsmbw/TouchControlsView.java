package com.telvenia.nsmbw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The on-screen Wii Remote. Each control is a solid shape with its label, placed by its centre
 * as fractions of the view and sized as a fraction of the view's shorter side. While editing, a
 * touch selects and drags a control and a pinch resizes it; otherwise every finger presses the
 * control under it and each press and release goes to the listener.
 */
final class TouchControlsView extends View {

  /** Gets each press ({@code down} true) and release of a control, the pad as up/down/left/right. */
  interface Listener {
    void onControl(String control, boolean down);
  }

  private static final String[] IDS =
      {"pad", "a", "b", "one", "two", "plus", "minus", "home", "shake", "cheat"};
  /** Default centre x, centre y and size of each control, in IDS order. */
  private static final float[][] DEFAULTS = {
      {0.14f, 0.68f, 0.34f}, {0.88f, 0.34f, 0.13f}, {0.74f, 0.48f, 0.13f},
      {0.76f, 0.80f, 0.18f}, {0.90f, 0.64f, 0.18f}, {0.58f, 0.90f, 0.09f},
      {0.42f, 0.90f, 0.09f}, {0.50f, 0.09f, 0.09f}, {0.90f, 0.12f, 0.12f},
      {0.10f, 0.12f, 0.12f}};
  private static final int[] COLORS = {
      Color.rgb(0x68, 0x68, 0x78), Color.rgb(0x1E, 0x6F, 0xD0), Color.rgb(0xC0, 0x30, 0x30),
      Color.rgb(0x2E, 0x8B, 0x3A), Color.rgb(0x2E, 0x8B, 0x3A), Color.rgb(0x70, 0x70, 0x7C),
      Color.rgb(0x70, 0x70, 0x7C), Color.rgb(0x70, 0x70, 0x7C), Color.rgb(0x8A, 0x3F, 0xB0),
      Color.rgb(0xD8, 0x7A, 0x00)};
  private static final int PRESSED = Color.rgb(0xF2, 0xD0, 0x30);
  private static final int SELECTED = Color.WHITE;

  private final float[][] places = new float[IDS.length][3];
  private final boolean[] shown = new boolean[IDS.length];
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /** What each finger holds down, by pointer id: a control, or a pad direction. */
  private final SparseArray<String> pressed = new SparseArray<>();
  private float opacity = 1f;
  private boolean editing;
  private int selected = -1;
  private float dragX, dragY, pinchDistance;
  private Listener listener;

  TouchControlsView(Context context) {
    super(context);
    resetLayout();
  }

  void setListener(Listener listener) {
    this.listener = listener;
  }

  void setOpacity(float opacity) {
    this.opacity = opacity;
    invalidate();
  }

  /** Default places and sizes; every control but the Power-Up button is shown. */
  void resetLayout() {
    for (int i = 0; i < IDS.length; i++) {
      places[i] = DEFAULTS[i].clone();
      if (!IDS[i].equals("cheat")) shown[i] = true;
    }
    invalidate();
  }

  /** The layout text: {@code id=x,y,size,shown} for each control, joined by ';'. */
  String layout() {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < IDS.length; i++) {
      if (i > 0) text.append(';');
      text.append(String.format(Locale.ROOT, "%s=%.4f,%.4f,%.4f", IDS[i],
          places[i][0], places[i][1], places[i][2]));
      // The Power-Up button's shown state follows setCheatButton alone.
      if (!IDS[i].equals("cheat")) text.append(shown[i] ? ",1" : ",0");
    }
    return text.toString();
  }

  /** Reads a layout text; a control with no readable entry gets its default. */
  void setLayout(String layout) {
    resetLayout();
    if (layout != null) {
      for (String entry : layout.split(";")) {
        String[] parts = entry.split("=", 2);
        int index = indexOf(parts[0].trim());
        if (index < 0) continue;
        try {
          String[] values = parts[1].split(",");
          float x = Float.parseFloat(values[0]);
          float y = Float.parseFloat(values[1]);
          float size = Float.parseFloat(values[2]);
          if (!(x >= 0 && x <= 1 && y >= 0 && y <= 1 && size > 0 && size <= 1)) continue;
          places[index] = new float[] {x, y, size};
          if (!IDS[index].equals("cheat") && values.length > 3) shown[index] = !values[3].equals("0");
        } catch (RuntimeException unreadable) {
          // An unreadable entry leaves that control at its default.
        }
      }
    }
    invalidate();
  }

  void setCheatButton(boolean show) {
    shown[indexOf("cheat")] = show;
    invalidate();
  }

  void setEditing(boolean editing) {
    this.editing = editing;
    selected = -1;
    releaseAll();
    invalidate();
  }

  void resizeSelected(float factor) {
    if (selected < 0) return;
    places[selected][2] = Math.max(0.05f, Math.min(0.6f, places[selected][2] * factor));
    invalidate();
  }

  /** Hides the selected control; returns its id, or null with none selected. */
  String deleteSelected() {
    if (selected < 0) return null;
    String id = IDS[selected];
    shown[selected] = false;
    selected = -1;
    invalidate();
    return id;
  }

  List<String> hiddenControls() {
    List<String> hidden = new ArrayList<>();
    for (int i = 0; i < IDS.length; i++) if (!shown[i]) hidden.add(IDS[i]);
    return hidden;
  }

  void showControl(String id) {
    int index = indexOf(id);
    if (index >= 0) shown[index] = true;
    invalidate();
  }

  private static int indexOf(String id) {
    for (int i = 0; i < IDS.length; i++) if (IDS[i].equals(id)) return i;
    return -1;
  }

  private float side() {
    return Math.min(getWidth(), getHeight());
  }

  /** The shown control under a point, the last drawn first, or -1. */
  private int controlAt(float x, float y) {
    for (int i = IDS.length - 1; i >= 0; i--) {
      float radius = places[i][2] * side() / 2;
      if (shown[i] && Math.abs(x - places[i][0] * getWidth()) <= radius
          && Math.abs(y - places[i][1] * getHeight()) <= radius) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (editing) {
      edit(event);
    } else {
      press(event);
    }
    return true;
  }

  private void edit(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_DOWN) {
      selected = controlAt(event.getX(), event.getY());
      if (selected >= 0) {
        dragX = places[selected][0] * getWidth() - event.getX();
        dragY = places[selected][1] * getHeight() - event.getY();
      }
    } else if (action == MotionEvent.ACTION_POINTER_DOWN && event.getPointerCount() == 2) {
      pinchDistance = distance(event);
    } else if (action == MotionEvent.ACTION_MOVE && selected >= 0) {
      if (event.getPointerCount() >= 2 && pinchDistance > 0) {
        float now = distance(event);
        resizeSelected(now / pinchDistance);
        pinchDistance = now;
      } else if (event.getPointerCount() == 1 && getWidth() > 0 && getHeight() > 0) {
        places[selected][0] = Math.max(0, Math.min(1, (event.getX() + dragX) / getWidth()));
        places[selected][1] = Math.max(0, Math.min(1, (event.getY() + dragY) / getHeight()));
      }
    } else if (action == MotionEvent.ACTION_POINTER_UP) {
      pinchDistance = 0;
    }
    invalidate();
  }

  private static float distance(MotionEvent event) {
    return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
  }

  private void press(MotionEvent event) {
    int action = event.getActionMasked();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      releaseAll();
    } else if (action == MotionEvent.ACTION_POINTER_UP) {
      hold(event.getPointerId(event.getActionIndex()), null);
    } else {
      // Down, a second finger down, or a move: each finger holds what is under it now.
      for (int i = 0; i < event.getPointerCount(); i++) {
        hold(event.getPointerId(i), target(event.getX(i), event.getY(i)));
      }
    }
    invalidate();
  }

  /** The control a finger at this point presses: the pad gives its direction. */
  private String target(float x, float y) {
    int index = controlAt(x, y);
    if (index < 0) return null;
    if (!IDS[index].equals("pad")) return IDS[index];
    float dx = x - places[index][0] * getWidth();
    float dy = y - places[index][1] * getHeight();
    if (Math.abs(dx) > Math.abs(dy)) return dx < 0 ? "left" : "right";
    return dy < 0 ? "up" : "down";
  }

  private void hold(int pointer, String control) {
    String before = pressed.get(pointer);
    if (before != null && before.equals(control)) return;
    if (control == null) pressed.remove(pointer);
    else pressed.put(pointer, control);
    if (before != null && listener != null) listener.onControl(before, false);
    if (control != null) {
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
      if (listener != null) listener.onControl(control, true);
    }
  }

  private void releaseAll() {
    while (pressed.size() > 0) hold(pressed.keyAt(0), null);
  }

  private boolean isPressed(int index) {
    for (int i = 0; i < pressed.size(); i++) {
      String control = pressed.valueAt(i);
      // The pad's directions are no control's id.
      if (control.equals(IDS[index]) || index == 0 && indexOf(control) < 0) return true;
    }
    return false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.setTextAlign(Paint.Align.CENTER);
    for (int i = 0; i < IDS.length; i++) {
      if (!shown[i]) continue;
      float x = places[i][0] * getWidth();
      float y = places[i][1] * getHeight();
      float radius = places[i][2] * side() / 2;
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(isPressed(i) ? PRESSED : COLORS[i]);
      paint.setAlpha(Math.round(255 * opacity));
      if (i == 0) {
        canvas.drawRoundRect(x - radius, y - radius, x + radius, y + radius,
            radius / 4, radius / 4, paint);
      } else {
        canvas.drawCircle(x, y, radius, paint);
      }
      if (editing && i == selected) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setColor(SELECTED);
        canvas.drawCircle(x, y, radius * 1.1f, paint);
        paint.setStyle(Paint.Style.FILL);
      }
      paint.setColor(Color.WHITE);
      paint.setAlpha(Math.round(255 * opacity));
      paint.setTextSize(radius * (i == 0 ? 0.35f : 0.6f));
      canvas.drawText(TouchLayoutEditor.controlName(IDS[i]), x,
          y - (paint.descent() + paint.ascent()) / 2, paint);
    }
  }
}
