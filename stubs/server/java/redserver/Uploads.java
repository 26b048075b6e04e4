// Stand-in for the company's server: reads multipart uploads and keeps the files in a data folder.
package redserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Saves each uploaded part to a file named by a random hex id plus its filename extension reduced
 * to letters, digits and dots, and records it in an in-memory list that list and byKey read under
 * the same lock; parse separately splits a multipart body at its boundary into name, filename,
 * content type and bytes.
 */
final class Uploads {
    /** One part of a multipart body. */
    record Part(String name, String fileName, String contentType, byte[] bytes) {
    }

    private final Path dir;
    private final List<RedServer.Upload> stored = new ArrayList<>();

    Uploads(Path dir) {
        this.dir = dir;
    }

    synchronized RedServer.Upload store(Part p, Map<String, String> q) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        String name = p.fileName() == null || p.fileName().isBlank() ? "file" : p.fileName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        String ossKey = id + ext;
        Path file = dir.resolve(ossKey);
        Files.write(file, p.bytes());
        String type = p.contentType() == null ? "application/octet-stream" : p.contentType();
        RedServer.Upload u = new RedServer.Upload(id, ossKey, name, type, q.get("orgId"), q.get("appCode"), q.get("memberId"), file);
        stored.add(u);
        System.out.println("Stored upload " + ossKey + " (" + p.bytes().length + " bytes)");
        return u;
    }

    synchronized List<RedServer.Upload> list() {
        return new ArrayList<>(stored);
    }

    synchronized RedServer.Upload byKey(String ossKey) {
        return stored.stream().filter(u -> u.ossKey().equals(ossKey)).findFirst().orElse(null);
    }

    /** Splits a multipart/form-data body; empty list when the type is not multipart. */
    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String ct = contentType == null ? "" : contentType;
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!ct.toLowerCase().startsWith("multipart/") || !m.find()) return parts;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // CRLF before the next boundary
            byte[] bytes = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, bytes, 0, bytes.length);
            parts.add(new Part(header(head, "(?<![A-Za-z])name=\"([^\"]*)\""), header(head, "filename=\"([^\"]*)\""),
                    header(head, "(?i)content-type:\\s*([^\r\n]+)"), bytes));
            pos = next;
        }
        return parts;
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
