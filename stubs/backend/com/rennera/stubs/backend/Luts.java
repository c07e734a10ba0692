/*
 * Part of the backend stand-in (see BackendServer): the image work of the stand-in. It builds one
 * HALD colour lookup image per preset (an identity HALD cube run through the preset's colour
 * transform), applies such a LUT to pictures with java.awt.image, draws the sample scene used for
 * highlight and thumbnail images, scales pictures, and writes JPEGs and the zip of LUTs.
 *
 * HALD layout: level 8, a 512x512 image holding a 64x64x64 cube. Pixel (x, y) has index
 * i = y * 512 + x; red = i % 64, green = (i / 64) % 64, blue = i / 4096 (red varies fastest),
 * each step k standing for the value k / 63. The identity image maps every colour to itself.
 */
package com.rennera.stubs.backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Luts {

    static final int LEVEL = 8;
    static final int CUBE = LEVEL * LEVEL;          // 64 steps per channel
    static final int SIDE = LEVEL * LEVEL * LEVEL;  // 512 pixels per side
    private static final String JPEG_METADATA = "javax_imageio_jpeg_image_1.0";

    private Luts() {
    }

    /** A preset's colour transform: each field is a plain photo adjustment. */
    static final class Look {
        final double exposure;   // stops, 0 = unchanged
        final double contrast;   // 1 = unchanged
        final double saturation; // 1 = unchanged, 0 = grey
        final double warmth;     // + warmer (more red, less blue), - cooler
        final double tint;       // + greener, - more magenta
        final double fade;       // lift of the blacks, 0..0.3
        final double shadowBlue; // blue added to the shadows, 0..0.2

        Look(double exposure, double contrast, double saturation, double warmth, double tint, double fade, double shadowBlue) {
            this.exposure = exposure;
            this.contrast = contrast;
            this.saturation = saturation;
            this.warmth = warmth;
            this.tint = tint;
            this.fade = fade;
            this.shadowBlue = shadowBlue;
        }

        /** Maps one colour (components 0..1) to the preset's colour (components 0..1). */
        double[] apply(double r, double g, double b) {
            double e = Math.pow(2.0, exposure);
            r *= e;
            g *= e;
            b *= e;
            r += warmth * 0.10;
            b -= warmth * 0.10;
            g += tint * 0.06;
            r = (r - 0.5) * contrast + 0.5;
            g = (g - 0.5) * contrast + 0.5;
            b = (b - 0.5) * contrast + 0.5;
            double l = 0.299 * r + 0.587 * g + 0.114 * b;
            r = l + (r - l) * saturation;
            g = l + (g - l) * saturation;
            b = l + (b - l) * saturation;
            double shadow = Math.max(0.0, 1.0 - l * 2.0);
            b += shadowBlue * shadow;
            r = fade + clamp(r) * (1.0 - fade);
            g = fade + clamp(g) * (1.0 - fade);
            b = fade + clamp(b) * (1.0 - fade);
            return new double[]{clamp(r), clamp(g), clamp(b)};
        }
    }

    static double clamp(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }

    /** The HALD image of a look: the identity cube with the look applied to every entry. */
    static BufferedImage haldOf(Look look) {
        BufferedImage image = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[SIDE];
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                int i = y * SIDE + x;
                int r = i % CUBE;
                int g = (i / CUBE) % CUBE;
                int b = i / (CUBE * CUBE);
                double[] out = look.apply(r / (double) (CUBE - 1), g / (double) (CUBE - 1), b / (double) (CUBE - 1));
                row[x] = rgb(out[0], out[1], out[2]);
            }
            image.setRGB(0, y, SIDE, 1, row, 0, SIDE);
        }
        return image;
    }

    private static int rgb(double r, double g, double b) {
        return ((int) Math.round(r * 255) << 16) | ((int) Math.round(g * 255) << 8) | (int) Math.round(b * 255);
    }

    /**
     * Applies a HALD LUT image (layout above) to a picture, with trilinear interpolation between
     * the cube entries. Returns a new RGB image of the picture's size.
     */
    static BufferedImage applyHald(BufferedImage picture, BufferedImage hald) {
        int side = hald.getWidth();
        int cube = (int) Math.round(Math.pow(side, 2.0 / 3.0));
        int[] lut = hald.getRGB(0, 0, side, side, null, 0, side);
        int w = picture.getWidth();
        int h = picture.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] src = picture.getRGB(0, 0, w, h, null, 0, w);
        int[] dst = new int[src.length];
        double scale = (cube - 1) / 255.0;
        for (int p = 0; p < src.length; p++) {
            int c = src[p];
            double fr = ((c >> 16) & 0xff) * scale;
            double fg = ((c >> 8) & 0xff) * scale;
            double fb = (c & 0xff) * scale;
            int r0 = (int) fr, g0 = (int) fg, b0 = (int) fb;
            int r1 = Math.min(r0 + 1, cube - 1), g1 = Math.min(g0 + 1, cube - 1), b1 = Math.min(b0 + 1, cube - 1);
            double dr = fr - r0, dg = fg - g0, db = fb - b0;
            double[] acc = new double[3];
            for (int k = 0; k < 8; k++) {
                int ri = (k & 1) == 0 ? r0 : r1;
                int gi = (k & 2) == 0 ? g0 : g1;
                int bi = (k & 4) == 0 ? b0 : b1;
                double wgt = ((k & 1) == 0 ? 1 - dr : dr) * ((k & 2) == 0 ? 1 - dg : dg) * ((k & 4) == 0 ? 1 - db : db);
                int v = lut[ri + gi * cube + bi * cube * cube];
                acc[0] += wgt * ((v >> 16) & 0xff);
                acc[1] += wgt * ((v >> 8) & 0xff);
                acc[2] += wgt * (v & 0xff);
            }
            dst[p] = ((int) Math.round(acc[0]) << 16) | ((int) Math.round(acc[1]) << 8) | (int) Math.round(acc[2]);
        }
        out.setRGB(0, 0, w, h, dst, 0, w);
        return out;
    }

    /**
     * The sample scene behind highlight, thumbnail and fixed images: a sky, a sun, hills, water
     * and a row of colour patches, drawn at the given size. variant shifts the time of day.
     */
    static BufferedImage sampleScene(int width, int height, int variant) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hueShift = (variant % 5) * 0.04f;
        Color skyTop = Color.getHSBColor(0.58f + hueShift, 0.55f, 0.85f);
        Color skyLow = Color.getHSBColor(0.08f + hueShift / 2, 0.45f, 0.98f);
        int horizon = height * 3 / 5;
        g.setPaint(new GradientPaint(0, 0, skyTop, 0, horizon, skyLow));
        g.fillRect(0, 0, width, horizon);
        g.setColor(new Color(255, 226, 140));
        int sun = Math.max(8, height / 6);
        g.fill(new Ellipse2D.Double(width * (0.25 + 0.1 * (variant % 4)), horizon - sun * 1.6, sun, sun));
        Path2D hills = new Path2D.Double();
        hills.moveTo(0, horizon);
        for (int x = 0; x <= width; x += Math.max(1, width / 24)) {
            hills.lineTo(x, horizon - height * 0.12 * (0.6 + 0.4 * Math.sin(x * 6.0 / width + variant)));
        }
        hills.lineTo(width, horizon);
        hills.closePath();
        g.setPaint(new GradientPaint(0, horizon - height * 0.2f, new Color(70, 125, 60), 0, horizon, new Color(34, 70, 40)));
        g.fill(hills);
        g.setPaint(new GradientPaint(0, horizon, new Color(40, 90, 130), 0, height, new Color(12, 30, 50)));
        g.fillRect(0, horizon, width, height - horizon);
        g.setColor(new Color(255, 240, 200, 90));
        g.setStroke(new BasicStroke(Math.max(1f, height / 120f)));
        for (int i = 1; i < 6; i++) {
            int y = horizon + i * (height - horizon) / 7;
            g.drawLine(width / 4 - i * 6, y, width / 4 + sun + i * 6, y);
        }
        Color[] patches = {new Color(115, 82, 68), new Color(194, 150, 130), new Color(98, 122, 157), new Color(87, 108, 67),
                new Color(133, 128, 177), new Color(103, 189, 170), new Color(214, 126, 44), new Color(175, 54, 60),
                new Color(231, 199, 31), new Color(243, 243, 242), new Color(52, 52, 52)};
        int pw = width / patches.length;
        int ph = Math.max(4, height / 14);
        for (int i = 0; i < patches.length; i++) {
            g.setColor(patches[i]);
            g.fillRect(i * pw, height - ph, pw, ph);
        }
        g.dispose();
        return image;
    }

    /** Scales a picture to fit inside maxWidth x maxHeight, keeping its aspect ratio. */
    static BufferedImage fit(BufferedImage picture, int maxWidth, int maxHeight) {
        double ratio = Math.min(maxWidth / (double) picture.getWidth(), maxHeight / (double) picture.getHeight());
        int w = Math.max(1, (int) Math.round(picture.getWidth() * ratio));
        int h = Math.max(1, (int) Math.round(picture.getHeight() * ratio));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(picture, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** Decodes an uploaded picture into RGB; null when ImageIO cannot read it. */
    static BufferedImage decode(byte[] bytes) {
        try {
            BufferedImage read = ImageIO.read(new ByteArrayInputStream(bytes));
            if (read == null)
                return null;
            if (read.getType() == BufferedImage.TYPE_INT_RGB)
                return read;
            BufferedImage rgb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, read.getWidth(), read.getHeight());
            g.drawImage(read, 0, 0, null);
            g.dispose();
            return rgb;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] jpeg(BufferedImage image, float quality) {
        return jpeg(image, quality, false);
    }

    /**
     * JPEG bytes of an RGB image. fullChroma keeps the colour at full resolution (4:4:4 instead of
     * the default 4:2:0), which a LUT image needs: neighbouring rows of a HALD image hold distant
     * colours, and shared chroma would blend them.
     */
    static byte[] jpeg(BufferedImage image, float quality, boolean fullChroma) {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        ImageWriter writer = writers.next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bytes)) {
            writer.setOutput(out);
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
            IIOMetadata metadata = null;
            if (fullChroma) {
                metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
                Node tree = metadata.getAsTree(JPEG_METADATA);
                NodeList components = ((Element) tree).getElementsByTagName("componentSpec");
                for (int i = 0; i < components.getLength(); i++) {
                    Element c = (Element) components.item(i);
                    c.setAttribute("HsamplingFactor", "1");
                    c.setAttribute("VsamplingFactor", "1");
                }
                metadata.setFromTree(JPEG_METADATA, tree);
            }
            writer.write(null, new IIOImage(image, null, metadata), param);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    // Entry times are fixed, so the zip (and the version computed from it) depends on content only.
    private static final long FIXED_TIME = 1577836800000L; // 2020-01-01

    /** A zip holding luts/<name> for every (name, bytes) pair, in order. */
    static byte[] zip(List<String> names, List<byte[]> contents) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry folder = new ZipEntry("luts/");
            folder.setTime(FIXED_TIME);
            zip.putNextEntry(folder);
            zip.closeEntry();
            for (int i = 0; i < names.size(); i++) {
                ZipEntry entry = new ZipEntry("luts/" + names.get(i));
                entry.setTime(FIXED_TIME);
                zip.putNextEntry(entry);
                zip.write(contents.get(i));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
