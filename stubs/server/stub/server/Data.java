package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Part of the stand-in server (see StubServer): reads the small data files of stubs/server/data
 * (lines of '|'-separated fields, '#' starts a comment) and knows the app's id formats: location
 * ids SS DD TT PPP and product ids CC PP VV, where zero groups mean "this level is unset".
 */
class Data {

    /** lid -> {lid, English, native}, in file order. */
    final Map<String, String[]> locations = new LinkedHashMap<>();
    /** pid -> {pid, English, native, rentable}, in file order. */
    final Map<String, String[]> products = new LinkedHashMap<>();

    Data() {
        for (String[] row : rows("locations.txt")) {
            locations.put(row[0], row);
        }
        for (String[] row : rows("catalogue.txt")) {
            products.put(row[0], row);
        }
    }

    static Path dir() {
        return Paths.get(System.getProperty("stub.data", "stubs/server/data"));
    }

    static String text(String name) {
        try {
            Path file = dir().resolve(name);
            if (Files.exists(file)) {
                return Files.readString(file, StandardCharsets.UTF_8);
            }
            InputStream in = Data.class.getResourceAsStream("/stub/server/data/" + name);
            if (in == null) {
                in = Data.class.getResourceAsStream("/" + name);
            }
            if (in == null) {
                throw new IllegalStateException("data file missing: " + file.toAbsolutePath());
            }
            try (InputStream stream = in) {
                return new String(StubServer.readAll(stream), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<>();
        for (String line : text(name).split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    // ---- ids -------------------------------------------------------------------------------

    /** Digits of a location id, padded on the right to 9. */
    static String lid9(String lid) {
        String digits = lid == null ? "" : lid.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder(digits.length() > 9 ? digits.substring(0, 9) : digits);
        while (sb.length() < 9) {
            sb.append('0');
        }
        return sb.toString();
    }

    /** The set part of a location id: "" (all), SS, SSDD, SSDDTT or the whole place id. */
    static String lidPrefix(String lid) {
        String l = lid9(lid);
        if (l.equals("999999999") || l.equals("000000000")) {
            return "";
        }
        if (l.endsWith("0000000")) {
            return l.substring(0, 2);
        }
        if (l.endsWith("00000")) {
            return l.substring(0, 4);
        }
        if (l.endsWith("000")) {
            return l.substring(0, 6);
        }
        return l;
    }

    /** The set part of a product id: "" (all crops), CC, CCPP or CCPPVV. */
    static String pidPrefix(String pid) {
        String p = pid == null ? "" : pid.replaceAll("[^0-9]", "");
        if (p.isEmpty() || p.equals("999999") || p.matches("0+")) {
            return "";
        }
        while (p.length() < 6) {
            p = p + "0";
        }
        if (p.endsWith("0000")) {
            return p.substring(0, 2);
        }
        if (p.endsWith("00")) {
            return p.substring(0, 4);
        }
        return p;
    }

    /** Locations one level below the given prefix. */
    List<String[]> childLocations(String prefix) {
        List<String[]> list = new ArrayList<>();
        for (String[] loc : locations.values()) {
            String own = lidPrefix(loc[0]);
            if (own.length() == (prefix.length() < 6 ? prefix.length() + 2 : 9) && own.startsWith(prefix)) {
                list.add(loc);
            }
        }
        return list;
    }

    /** Products one level below the given prefix. */
    List<String[]> childProducts(String prefix) {
        List<String[]> list = new ArrayList<>();
        for (String[] product : products.values()) {
            String own = pidPrefix(product[0]);
            if (own.length() == prefix.length() + 2 && own.startsWith(prefix)) {
                list.add(product);
            }
        }
        return list;
    }

    /** Names from the state down to the given location; index 1 English, 2 native. */
    List<String[]> locationPath(String lid) {
        String prefix = lidPrefix(lid);
        List<String[]> path = new ArrayList<>();
        for (int len : new int[]{2, 4, 6, 9}) {
            if (prefix.length() >= len) {
                String[] loc = locations.get(lid9(prefix.substring(0, len)));
                if (loc != null) {
                    path.add(loc);
                }
            }
        }
        return path;
    }

    /** "State|District|Taluka" (lang 1 English, 2 native), as the user details carry it. */
    String pipeName(String lid, int lang) {
        StringBuilder sb = new StringBuilder();
        for (String[] loc : locationPath(lid)) {
            if (lidPrefix(loc[0]).length() <= 6) {
                sb.append(sb.length() > 0 ? "|" : "").append(loc[lang]);
            }
        }
        return sb.toString();
    }

    /** "Place, Taluka, District, State". */
    String fullName(String lid, int lang) {
        StringBuilder sb = new StringBuilder();
        for (String[] loc : locationPath(lid)) {
            sb.insert(0, sb.length() > 0 ? loc[lang] + ", " : loc[lang]);
        }
        return sb.toString();
    }

    /** Name of the deepest known level of a location. */
    String locName(String lid, int lang) {
        List<String[]> path = locationPath(lid);
        return path.isEmpty() ? "" : path.get(path.size() - 1)[lang];
    }

    String productName(String pid, int lang) {
        String[] product = products.get(pid);
        return product == null ? "" : product[lang];
    }

    // ---- pictures --------------------------------------------------------------------------

    /** A plain picture of one colour (picked from the name), as PNG or JPEG. */
    static byte[] picture(String name, int width, int height, String format) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        return encode(img, format);
    }

    static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A thumbnail (at most 200 px wide) of an uploaded picture, or the bytes as they are. */
    static byte[] thumbnail(byte[] picture) {
        try {
            BufferedImage img = ImageIO.read(new java.io.ByteArrayInputStream(picture));
            if (img == null || img.getWidth() <= 200) {
                return picture;
            }
            int h = Math.max(1, img.getHeight() * 200 / img.getWidth());
            BufferedImage small = new BufferedImage(200, h, BufferedImage.TYPE_INT_RGB);
            small.getGraphics().drawImage(img.getScaledInstance(200, h, java.awt.Image.SCALE_FAST), 0, 0, null);
            return encode(small, "jpg");
        } catch (IOException e) {
            return picture;
        }
    }
}
