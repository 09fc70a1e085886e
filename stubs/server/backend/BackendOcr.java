// Stand-in for the app's backend server: character recognition (/ocr) through Debian's tesseract
// (tesseract-ocr, tesseract-ocr-chi-sim), readings through pinyin4j, and the /zi/{id} page.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.obj;

class BackendOcr {
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    /** {"errcode":0|10001|20001,"list":{"total":n,"data":[{"id","zi","pinyin"}]}} */
    static JsonObject ocr(BackendServer.Req req) throws Exception {
        Map<String, String> parts = multipart(req.contentType, req.body);
        String func = parts.containsKey("func") ? new String(parts.get("func").getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8).trim() : req.p("func");
        JsonArray list = new JsonArray();
        if (!"ocr".equals(func)) {
            return obj("errcode", 10001, "list", obj("total", 0, "data", list));
        }
        String pic = parts.getOrDefault("pic", "");
        String text = pic.isEmpty() ? "" : tesseract(pic.getBytes(StandardCharsets.ISO_8859_1));
        text.codePoints().filter(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN).distinct().forEach(c -> {
            JsonArray pinyin = new JsonArray();
            readings(c).forEach(pinyin::add);
            list.add(obj("id", String.valueOf(c), "zi", new String(Character.toChars(c)), "pinyin", pinyin));
        });
        return obj("errcode", list.size() == 0 ? 20001 : 0, "list", obj("total", list.size(), "data", list));
    }

    /** The recognised text, or "" when tesseract fails or takes over 60 s. */
    private static String tesseract(byte[] image) throws IOException, InterruptedException {
        File in = File.createTempFile("ocr-", ".img"), out = File.createTempFile("ocr-", ".txt");
        try {
            Files.write(in.toPath(), image);
            Process p = new ProcessBuilder("tesseract", in.getPath(), "stdout", "-l", "chi_sim", "--psm", "6")
                    .redirectOutput(out).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            if (!p.waitFor(60, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return "";
            }
            return p.exitValue() == 0 ? new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException noTesseract) {
            return "";
        } finally {
            in.delete();
            out.delete();
        }
    }

    /** The distinct readings of a character with tone marks, "ü" as is, lower case. */
    static List<String> readings(int c) {
        HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
        f.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
        f.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
        f.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        try {
            String[] all = Character.isBmpCodePoint(c) ? PinyinHelper.toHanyuPinyinStringArray((char) c, f) : null;
            // pinyin4j marks the third tone with a breve (ă); pinyin writes it with a caron (ǎ)
            for (int i = 0; all != null && i < all.length; i++) {
                all[i] = all[i].replace('ă', 'ǎ').replace('ĕ', 'ě').replace('ĭ', 'ǐ').replace('ŏ', 'ǒ').replace('ŭ', 'ǔ');
            }
            return all == null ? new ArrayList<>() : new ArrayList<>(new LinkedHashSet<>(Arrays.asList(all)));
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The parts of a multipart/form-data body by name, as ISO-8859-1 strings (one char per byte). */
    static Map<String, String> multipart(String contentType, byte[] body) {
        Map<String, String> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || !contentType.startsWith("multipart/")) {
            return parts;
        }
        String delim = "--" + contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (int pos = all.indexOf(delim), next; pos >= 0; pos = next) {
            next = all.indexOf(delim, pos + delim.length());
            int head = all.indexOf("\r\n\r\n", pos);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            Matcher name = PART_NAME.matcher(all.substring(pos, head));
            if (name.find()) {
                // the part's bytes end with the CRLF before the next delimiter
                parts.put(name.group(1), all.substring(head + 4, Math.max(head + 4, next - 2)));
            }
        }
        return parts;
    }

    /** The character page: the character, its code point and readings; null for no character. */
    static String ziPage(String id) {
        int c;
        try {
            c = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return null;
        }
        if (!Character.isValidCodePoint(c) || !Character.isDefined(c)) {
            return null;
        }
        String zi = BackendPages.esc(new String(Character.toChars(c))), pinyin = String.join("、", readings(c));
        return BackendPages.html(zi, "<h1 style=\"font-size:64px\">" + zi + "</h1>\n<p>编码：" + c
                + String.format("（U+%04X）", c) + "</p>\n<p>读音：" + (pinyin.isEmpty() ? "暂无" : pinyin) + "</p>");
    }
}
