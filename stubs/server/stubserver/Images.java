// Server stand-in (stubs/server): the image preview service (/framework2/ImgPreview.aspx on every image host).
// It finds the stored image (stubs/store/images/) named by the last path segment of the file URL, scales it to
// w x h (keeping the aspect when one is missing; crop=1 fills and crops) and answers PNG, whatever f asks for.
package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

final class Images {

	private static final int MAX = 2048;

	private Images() {}

	static Reply preview(Req r) throws IOException {
		String file = r.p("file").replaceAll("[?#].*$", "");
		String name = file.substring(file.lastIndexOf('/') + 1);
		File f = StubServer.storeFile("images/" + name);
		BufferedImage src = name.isEmpty() || name.contains("..") || !f.isFile() ? null : ImageIO.read(f);
		if (src == null) return Reply.json(404, Json.obj("code", 404, "message", "no stored image for " + r.p("file")));
		int w = size(r.p("w").isEmpty() ? r.p("w2") : r.p("w")), h = size(r.p("h"));
		int sw = src.getWidth(), sh = src.getHeight();
		if (w == 0 && h == 0) { w = sw; h = sh; }
		else if (h == 0) h = Math.max(1, Math.round((float) sh * w / sw));
		else if (w == 0) w = Math.max(1, Math.round((float) sw * h / sh));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		if ("1".equals(r.p("crop"))) {
			// fill w x h, keep the aspect, center what is cut
			float scale = Math.max((float) w / sw, (float) h / sh);
			int dw = Math.round(sw * scale), dh = Math.round(sh * scale);
			g.drawImage(src, (w - dw) / 2, (h - dh) / 2, dw, dh, null);
		} else {
			g.drawImage(src, 0, 0, w, h, null);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(out, "png", png);
		Reply reply = new Reply(200, "image/png", png.toByteArray());
		reply.maxAge = 300;
		return reply;
	}

	/** A wanted size in pixels, 0 when not given or unreadable. */
	private static int size(String v) {
		try {
			return Math.min(MAX, Math.max(0, Integer.parseInt(v.trim())));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
