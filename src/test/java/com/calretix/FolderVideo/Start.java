package com.calretix.FolderVideo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the launcher activity under Robolectric, with Host playing the device.
 * -Dvideos=DIR scans that folder instead of stubs/videos; -Dsteps="click imageViewAdd; ..." acts as
 * a user, step by step. After each step it prints the screen in front; at the end it writes
 * target/screen.png.
 * Steps: click ID | row N [ID] | grant | deny | button TEXT | menu ID | type TEXT | play SECONDS |
 * wait MS | back | wifi on|off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host h = new Host();
		h.scan(new File(System.getProperty("videos", "").isEmpty() ? "stubs/videos" : System.getProperty("videos")));
		h.launch();
		System.out.println(h.screen());
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split(" ", 2);
			String arg = w.length > 1 ? w[1].trim() : "";
			switch (w[0]) {
			case "": continue;
			case "click": h.click(arg); break;
			case "row": h.row(Integer.parseInt(arg.split(" ")[0]), arg.contains(" ") ? arg.split(" ")[1] : null); break;
			case "grant": h.answer(true); break;
			case "deny": h.answer(false); break;
			case "button": h.button(arg); break;
			case "menu": h.menu(arg); break;
			case "type": h.type(arg); break;
			case "play": h.play(Integer.parseInt(arg)); break;
			case "wait": h.settle(Long.parseLong(arg)); break;
			case "back": h.back(); break;
			case "wifi": h.wifi(arg.equals("on")); break;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
			System.out.println("> " + step.trim());
			System.out.println(h.screen());
		}
		View root = h.front().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/screen.png");
	}
}
