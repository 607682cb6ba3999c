// Part of the stand-in for the app's backend, written for local runs and tests: images and web
// pages that the server makes in code (avatar, YouTube thumbnail, FAQ and payment pages).
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.List;

import javax.imageio.ImageIO;

final class Media {
    private Media() {
    }

    /** A colour that depends only on the text. */
    static Color colourOf(String text) {
        float hue = Math.floorMod(text.hashCode(), 360) / 360f;
        return Color.getHSBColor(hue, 0.55f, 0.85f);
    }

    /** One solid square in the subject's colour. */
    static byte[] avatarPng(String sub) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colourOf(sub));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        return encode(image, "png");
    }

    /** A thumbnail the size that YouTube gives each variant name, striped in the video's colour. */
    static byte[] thumbnailJpeg(String videoId, String variant) {
        int[] size = switch (variant) {
            case "maxresdefault" -> new int[]{1280, 720};
            case "sddefault" -> new int[]{640, 480};
            case "hqdefault" -> new int[]{480, 360};
            case "mqdefault" -> new int[]{320, 180};
            default -> new int[]{120, 90};
        };
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colourOf(videoId));
        g.fillRect(0, 0, size[0], size[1]);
        // The stripes are drawn from the id's characters in the colour of the reversed id, unlike
        // YouTube, which serves a frame taken from the video at these sizes.
        g.setColor(colourOf(new StringBuilder(videoId).reverse().toString()));
        for (int i = 0; i < videoId.length(); i++) {
            if ((videoId.charAt(i) & 1) == 1) g.fillRect(i * size[0] / videoId.length(), 0, size[0] / videoId.length(), size[1]);
        }
        g.dispose();
        return encode(image, "jpg");
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The pages under web/ (types/WebPage.java appends faq, payment and payment-history to its base). */
    static String page(String name, Account account, int monthlyMinutes, int remainingMinutes, List<StoredTranscript> transcripts) {
        String who = account == null ? "<p>Not signed in (no token cookie).</p>"
                : "<p>Signed in as " + esc(account.name) + " &lt;" + esc(account.email) + "&gt;.</p>";
        String body = switch (name) {
            case "faq" -> "<h1>FAQ</h1>" + who
                    + "<h2>How much can I transcribe?</h2><p>Every account has " + monthlyMinutes
                    + " minutes a month" + (account == null ? "" : "; " + remainingMinutes + " are left this month") + ".</p>"
                    + "<h2>Where is my audio?</h2><p>On this local server only"
                    + (transcripts == null ? "" : ", in " + transcripts.size() + " transcripts") + ".</p>";
            case "payment" -> "<h1>Purchase</h1>" + who
                    + "<p>Purchases are not available here. This is a local stand-in server; nothing can be bought"
                    + " and no paid plan can be unlocked.</p>";
            case "payment-history" -> {
                StringBuilder rows = new StringBuilder();
                if (account != null) {
                    rows.append("<p>No purchases for this account (created ")
                            .append(Instant.ofEpochSecond(account.createdAt).atZone(ZoneOffset.UTC).toLocalDate())
                            .append(").</p>");
                }
                yield "<h1>Purchase history</h1>" + who + rows;
            }
            default -> null;
        };
        if (body == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
