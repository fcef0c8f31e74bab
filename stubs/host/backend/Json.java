// 后端替身的一部分：极小的 JSON 读写（只用 JDK），读参考数据文件、写应答。
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

	/** 写出：Map 为对象，List 为数组，其余一律写成字符串（客户端按文本比较，大数与时间也须是字符串） */
	public static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (e.getValue() == null) continue;
				if (!first) b.append(',');
				first = false;
				str(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object v : (List<?>) o) {
				if (!first) b.append(',');
				first = false;
				write(b, v);
			}
			b.append(']');
		} else {
			str(b, o == null ? "" : String.valueOf(o));
		}
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}

	/** 读入：对象为 LinkedHashMap，数组为 ArrayList，数字、布尔都读成字符串 */
	public static Object parse(String s) {
		int[] p = {0};
		return value(s, p);
	}

	private static Object value(String s, int[] p) {
		ws(s, p);
		char c = s.charAt(p[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			p[0]++;
			ws(s, p);
			if (s.charAt(p[0]) == '}') { p[0]++; return m; }
			while (true) {
				ws(s, p);
				String k = (String) value(s, p);
				ws(s, p);
				p[0]++; // ':'
				m.put(k, value(s, p));
				ws(s, p);
				if (s.charAt(p[0]++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p[0]++;
			ws(s, p);
			if (s.charAt(p[0]) == ']') { p[0]++; return l; }
			while (true) {
				l.add(value(s, p));
				ws(s, p);
				if (s.charAt(p[0]++) == ']') return l;
			}
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			p[0]++;
			while (true) {
				char d = s.charAt(p[0]++);
				if (d == '"') return b.toString();
				if (d == '\\') {
					char e = s.charAt(p[0]++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(d);
				}
			}
		}
		int start = p[0];
		while (p[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(p[0])) < 0) p[0]++;
		String w = s.substring(start, p[0]);
		return w.equals("null") ? null : w;
	}

	private static void ws(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
	}
}
