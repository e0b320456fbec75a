package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a minimal valid PDF (1.4): A4 pages in Helvetica holding the given lines of text, 60 lines
 * a page. Characters outside printable Latin-1 are written as '?'.
 */
final class ResultPdf {
    private static final int LINES_PER_PAGE = 60;
    private static final int MAX_CHARS = 95;

    private ResultPdf() {
    }

    static byte[] render(List<String> text) {
        List<String> lines = new ArrayList<>();
        for (String line : text) {
            String clean = latin1(line);
            // Long lines are cut into pieces that fit the page width.
            do {
                int end = Math.min(clean.length(), MAX_CHARS);
                lines.add(clean.substring(0, end));
                clean = clean.substring(end);
            } while (!clean.isEmpty());
        }
        if (lines.isEmpty()) {
            lines.add("");
        }
        int pageCount = (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE;

        // Objects: 1 catalog, 2 pages, 3 font, then a page and its content stream per page.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pageCount; p++) {
            kids.append(4 + 2 * p).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pageCount + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pageCount; p++) {
            StringBuilder content = new StringBuilder();
            content.append("BT\n/F1 10 Tf\n12 TL\n40 800 Td\n");
            int from = p * LINES_PER_PAGE;
            int to = Math.min(lines.size(), from + LINES_PER_PAGE);
            for (int i = from; i < to; i++) {
                content.append('(').append(escape(lines.get(i))).append(") Tj T*\n");
            }
            content.append("ET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                    + "/Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        long[] offsets = new long[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        long xref = out.size();
        StringBuilder table = new StringBuilder();
        table.append("xref\n0 ").append(objects.size() + 1).append('\n');
        table.append("0000000000 65535 f \n");
        for (long offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\n");
        table.append("startxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static String latin1(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : (s == null ? "" : s).toCharArray()) {
            b.append(c == '\t' ? ' ' : ((c >= 32 && c < 127) || (c >= 160 && c <= 255) ? c : '?'));
        }
        return b.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
