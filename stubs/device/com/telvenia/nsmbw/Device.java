/*
 * The device stand-in: a phone for this machine, under Robolectric. It is no part of the app.
 * stubs/device/start writes its arguments to target/device/args and runs this class. It starts an
 * activity (MainActivity unless --activity names another) at a phone's size in landscape, with
 * target/stubs/release served on 127.0.0.1 as the launch intent's module_url, then does each
 * argument in order:
 *   TEXT                 taps the view that shows TEXT (dialogs first; exact, else the start)
 *   <TEXT / >TEXT        taps the arrow left / right of the view that shows TEXT
 *   --touch X,Y          touches a point, as fractions of the screen
 *   --drag X,Y,X2,Y2     drags a finger from one point to the other
 *   --key NAME           presses a controller key, e.g. BUTTON_A
 *   --type TEXT          types TEXT into the text field on the screen
 *   --back               presses Back
 *   --wait SECONDS       lets that much time pass on the phone's clock
 *   --file PATH          the file that answers the next document request
 *   --release DIR        serves DIR instead of target/stubs/release (before the first tap)
 *   --push DIR PATH      copies DIR to PATH in the app's external files (before the first tap)
 *   --soc NAME           the chip's maker that the phone reports, e.g. Qualcomm (before the first tap)
 * Then it prints every text on the screen, dialogs included, writes target/device/screen.png and
 * copies the files the app left to target/device/files (external/ and internal/).
 */
package com.telvenia.nsmbw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h360dp-land-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class Device {
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
  /** The file that answers the next document request. */
  File answer;

  @Test
  public void run() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    List<String> args = Files.readAllLines(new File("target/device/args").toPath());
    args.removeIf(String::isEmpty);
    String activity = "MainActivity";
    File release = new File("target/stubs/release");
    for (int i = 0; i + 1 < args.size(); i++) {
      if (args.get(i).equals("--activity")) activity = args.get(i + 1);
      if (args.get(i).equals("--release")) release = new File(args.get(i + 1));
      if (args.get(i).equals("--soc")) ShadowBuild.setSystemOnChipManufacturer(args.get(i + 1));
      if (args.get(i).equals("--push") && i + 2 < args.size()) {
        copy(new File(args.get(i + 1)), new File(app.getExternalFilesDir(null), args.get(i + 2)));
      }
    }
    HttpServer server = serve(release);
    try {
      Intent launch = new Intent(RuntimeEnvironment.getApplication(),
          Class.forName("com.telvenia.nsmbw." + activity))
          .putExtra("module_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
      start(launch);
      for (int i = 0; i < args.size(); i++) {
        String arg = args.get(i);
        String value = i + 1 < args.size() ? args.get(i + 1) : "";
        if (arg.equals("--activity") || arg.equals("--release") || arg.equals("--soc")) i++;
        else if (arg.equals("--push")) i += 2;
        else if (arg.equals("--file")) { answer = new File(value); i++; }
        else if (arg.equals("--touch")) { swipe(value + "," + value); i++; }
        else if (arg.equals("--drag")) { swipe(value); i++; }
        else if (arg.equals("--key")) { key(value); i++; }
        else if (arg.equals("--type")) { type(value); i++; }
        else if (arg.equals("--back")) back();
        else if (arg.equals("--wait")) { letTimePass(Double.parseDouble(value)); i++; }
        else tap(arg);
      }
      print();
      File files = new File("target/device/files");
      AppFiles.deleteRecursively(files);
      copy(app.getExternalFilesDir(null), new File(files, "external"));
      copy(app.getFilesDir(), new File(files, "internal"));
    } finally {
      server.stop(0);
    }
  }

  /** Serves a folder on 127.0.0.1, as the module's release server. */
  static HttpServer serve(File dir) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      File file = new File(dir, exchange.getRequestURI().getPath());
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  static void copy(File from, File to) throws IOException {
    if (from.isDirectory()) {
      to.mkdirs();
      for (File child : from.listFiles()) copy(child, new File(to, child.getName()));
    } else {
      Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  Activity top() {
    return stack.peek().get();
  }

  void back() throws Exception {
    top().onBackPressed();
    settle();
  }

  /** Lets time pass on the phone's clock. */
  void letTimePass(double seconds) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    settle();
  }

  void start(Intent intent) throws Exception {
    open(intent);
    settle();
  }

  private void open(Intent intent) throws Exception {
    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
      // A restart: the old processes are gone with all their screens.
      while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    } else if (!stack.isEmpty()) {
      stack.peek().pause().stop();
    }
    Class<? extends Activity> type =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
    stack.push(controller);
    controller.setup();
    for (View view : views(top().getWindow().getDecorView())) {
      if (view instanceof SurfaceView) showSurface((SurfaceView) view);
    }
  }

  /** A display's part: gives the game's SurfaceView a surface. */
  private static void showSurface(SurfaceView view) {
    ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
    Surface surface = new Surface(new SurfaceTexture(0));
    SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
        SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
        (proxy, method, arguments) -> method.getName().equals("getSurface")
            ? surface : method.invoke(fake, arguments));
    for (SurfaceHolder.Callback callback : fake.getCallbacks()) callback.surfaceCreated(holder);
  }

  /** Runs the main thread and waits for the app's own threads until all is quiet. */
  private void settle() throws Exception {
    long deadline = System.currentTimeMillis() + 60_000;
    do {
      shadowOf(Looper.getMainLooper()).idle();
      follow();
      Thread.sleep(50);
    } while (System.currentTimeMillis() < deadline && (busy() || !shadowOf(Looper.getMainLooper()).isIdle()));
    shadowOf(Looper.getMainLooper()).idle();
    follow();
  }

  /** Whether a thread the app started (a plain "Thread-N" not here before) still runs. */
  private boolean busy() {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.isAlive() && thread.getName().matches("Thread-\\d+") && !before.contains(thread)) {
        return true;
      }
    }
    return false;
  }

  /** Starts what the app asked for, answers document requests, and closes finished screens. */
  private void follow() throws Exception {
    while (!stack.isEmpty()) {
      ShadowActivity shadow = shadowOf(top());
      ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (forResult != null && forResult.intent.getComponent() == null) {
        // A document request, answered with the given file (or cancelled without one).
        shadow.receiveResult(forResult.intent, answer != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
            answer != null ? new Intent().setData(Uri.fromFile(answer.getAbsoluteFile())) : null);
      } else if (next != null && next.getComponent() != null) {
        open(next);
      } else if (top().isFinishing()) {
        stack.pop().pause().stop().destroy();
        if (!stack.isEmpty()) stack.peek().restart().resume();
      } else {
        return;
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** The windows on screen, the top first: dialogs, then the activity. */
  private List<View> windows() {
    List<View> roots = new ArrayList<>();
    List<Dialog> dialogs = ShadowDialog.getShownDialogs();
    for (int i = dialogs.size() - 1; i >= 0; i--) {
      if (dialogs.get(i).isShowing()) roots.add(dialogs.get(i).getWindow().getDecorView());
    }
    if (!stack.isEmpty()) roots.add(top().getWindow().getDecorView());
    return roots;
  }

  /** A window's views in reading order. */
  static List<View> views(View root) {
    List<View> all = new ArrayList<>();
    all.add(root);
    if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
      ViewGroup group = (ViewGroup) root;
      for (int c = 0; c < group.getChildCount(); c++) all.addAll(views(group.getChildAt(c)));
    }
    return all;
  }

  void tap(String text) throws Exception {
    int arrow = text.startsWith("<") ? -1 : text.startsWith(">") ? 1 : 0;
    String wanted = arrow != 0 ? text.substring(1) : text;
    View found = null;
    for (boolean exact : new boolean[] {true, false}) {
      for (View root : windows()) {
        for (View view : views(root)) {
          if (found == null && view instanceof TextView && view.isShown()) {
            String shown = ((TextView) view).getText().toString();
            if (exact ? shown.equals(wanted) : shown.startsWith(wanted)) found = view;
          }
        }
        if (found != null) break;
      }
      if (found != null) break;
    }
    if (found == null) throw new AssertionError("Nothing on the screen says: " + wanted + "\n" + texts());
    if (arrow != 0) {
      ViewGroup row = (ViewGroup) found.getParent();
      found = row.getChildAt(row.indexOfChild(found) + arrow);
    }
    // The nearest view that takes a tap: a list's item, or a clickable view.
    for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
      if (view.getParent() instanceof AdapterView) {
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
        settle();
        return;
      }
      if (view.isClickable()) {
        view.performClick();
        settle();
        return;
      }
    }
    throw new AssertionError("Nothing takes a tap at: " + wanted);
  }

  /** "X,Y,X2,Y2" in fractions of the screen: down at the first point, moves, up at the second. */
  void swipe(String points) throws Exception {
    String[] p = points.split(",");
    View screen = top().getWindow().getDecorView();
    float x1 = Float.parseFloat(p[0]) * screen.getWidth(), y1 = Float.parseFloat(p[1]) * screen.getHeight();
    float x2 = Float.parseFloat(p[2]) * screen.getWidth(), y2 = Float.parseFloat(p[3]) * screen.getHeight();
    long down = SystemClock.uptimeMillis();
    top().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
    for (int step = 1; step <= 10; step++) {
      top().dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
          x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10, 0));
    }
    top().dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x2, y2, 0));
    settle();
  }

  void key(String name) throws Exception {
    int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    settle();
  }

  void type(String text) {
    for (View root : windows()) {
      for (View view : views(root)) {
        if (view instanceof EditText && view.isShown()) {
          ((EditText) view).setText(text);
          return;
        }
      }
    }
    throw new AssertionError("No text field on the screen");
  }

  /** Every text on the screen, the activity's first, then each dialog's. */
  List<String> texts() {
    List<String> texts = new ArrayList<>();
    List<View> windows = windows();
    for (int w = windows.size() - 1; w >= 0; w--) {
      for (View view : views(windows.get(w))) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
          texts.add(((TextView) view).getText().toString());
        }
      }
    }
    return texts;
  }

  private void print() throws Exception {
    System.out.println("== " + top().getClass().getSimpleName());
    for (String text : texts()) System.out.println(text);
    View screen = top().getWindow().getDecorView();
    Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(png);
    List<View> windows = windows();
    for (int w = windows.size() - 1; w >= 0; w--) {
      View window = windows.get(w);
      canvas.save();
      canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
      window.draw(canvas);
      canvas.restore();
    }
    File out = new File("target/device/screen.png");
    try (FileOutputStream stream = new FileOutputStream(out)) {
      png.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("== screenshot: " + out.getAbsolutePath());
  }
}
