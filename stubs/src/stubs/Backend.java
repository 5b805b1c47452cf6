// Stands in for the app's server: the state behind /services/apg.php (and api.php) and the reply to
// every servicetype, computed from that state and the request. Seeded from stubs/data.txt.
package stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class Backend
{
	static final String[] CATEGORIES = { "Security", "Maintenance", "Parking", "General" };

	static class User
	{
		int id, type;
		String uname, pass, name;
	}

	static class Session
	{
		int logid, emp;
		long login;
		boolean open = true, onBreak;
	}

	static class Property
	{
		int id;
		String name, rules, attach, attach2;
	}

	static class Subcat
	{
		int sid, prop, cid;
		String name;
	}

	static class Permit
	{
		int id, prop;
		String name, phone, email, permit, resident, guest;
		String[] plates;
	}

	static class Notice
	{
		int id;
		long time;
		String to, subject, message, attach;
		boolean unread, deleted;
	}

	static class Issue
	{
		int id, prop, cat, by, priority, status;
		long time;
		String subcats, plate, desc, attach1, attach2, attach3, latt, lang;
		boolean deleted;
		List<String[]> comments = new ArrayList<String[]>(); // time, by (display name), notes
	}

	List<User> users = new ArrayList<User>();
	Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	List<Property> properties = new ArrayList<Property>();
	List<Subcat> subcats = new ArrayList<Subcat>();
	List<String> vmakes = new ArrayList<String>();
	List<Permit> permits = new ArrayList<Permit>();
	List<Map<String, String>> parked = new ArrayList<Map<String, String>>(); // keys as the log call's params
	List<Notice> notices = new ArrayList<Notice>();
	List<Issue> issues = new ArrayList<Issue>();
	List<Map<String, String>> scans = new ArrayList<Map<String, String>>();
	List<Map<String, String>> points = new ArrayList<Map<String, String>>();
	int nextLogid = 1001;
	int nextIssue = 1;

	Backend(Path data) throws IOException
	{
		for (String line : Files.readAllLines(data))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0])
			{
			case "user":
				User u = new User();
				u.id = num(f[1]);
				u.uname = f[2];
				u.pass = f[3];
				u.type = num(f[4]);
				u.name = f[5];
				users.add(u);
				break;
			case "property":
				Property p = new Property();
				p.id = num(f[1]);
				p.name = f[2];
				p.rules = f[3];
				p.attach = f[4];
				p.attach2 = f[5];
				properties.add(p);
				break;
			case "subcat":
				Subcat s = new Subcat();
				s.sid = num(f[1]);
				s.prop = num(f[2]);
				s.cid = num(f[3]);
				s.name = f[4];
				subcats.add(s);
				break;
			case "vmake":
				vmakes.add(f[1]);
				break;
			case "permit":
				Permit r = new Permit();
				r.id = num(f[1]);
				r.name = f[2];
				r.phone = f[3];
				r.email = f[4];
				r.prop = num(f[5]);
				r.permit = f[6];
				r.plates = f[7].split(",");
				r.resident = f[8];
				r.guest = f[9];
				permits.add(r);
				break;
			case "parked":
				Map<String, String> m = new HashMap<String, String>();
				m.put("license_plate_no", f[1]);
				m.put("prop_id", f[2]);
				m.put("parking_type", f[3]);
				m.put("parking_slot_no", f[4]);
				m.put("time", f[5]);
				m.put("logged_by", f[6]);
				m.put("permit_number", f[7]);
				m.put("vechmake", f[8]);
				m.put("comments", f[9]);
				parked.add(m);
				break;
			case "notice":
				Notice n = new Notice();
				n.id = num(f[1]);
				n.to = f[2];
				n.time = secs(f[3]);
				n.unread = f[4].equals("1");
				n.subject = f[5];
				n.message = f[6];
				n.attach = f[7];
				notices.add(n);
				break;
			case "issue":
				Issue i = new Issue();
				i.id = num(f[1]);
				i.prop = num(f[2]);
				i.cat = num(f[3]);
				i.subcats = f[4];
				i.by = num(f[5]);
				i.plate = f[6];
				i.priority = num(f[7]);
				i.status = num(f[8]);
				i.time = secs(f[9]);
				i.desc = f[10];
				i.attach1 = i.attach2 = i.attach3 = "";
				issues.add(i);
				nextIssue = Math.max(nextIssue, i.id + 1);
				break;
			case "comment":
				User by = user(num(f[2]));
				issue(f[1]).comments.add(new String[] { f[3], by.name, f[4] });
				break;
			default:
				throw new IOException("unknown record: " + line);
			}
		}
	}

	/** The XML reply to one call; p holds the query and form parameters. */
	synchronized String call(String type, Map<String, String> p)
	{
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		switch (type == null ? "" : type)
		{
		case "check_user":
			checkUser(b, p);
			break;
		case "logout":
		case "shift":
		case "breakin":
		case "breakout":
			result(b, session(type, p));
			break;
		case "get_properties":
			b.append("<properties>\n");
			List<Property> sorted = new ArrayList<Property>(properties);
			sorted.sort((x, y) -> String.CASE_INSENSITIVE_ORDER.compare(x.name, y.name));
			for (Property o : sorted)
				b.append("<property id=\"" + o.id + "\">" + text(o.name, "^") + "</property>\n");
			b.append("</properties>\n");
			break;
		case "get_vehiclemakes":
			b.append("<vmakes>\n");
			for (int i = 0; i < vmakes.size(); i++)
				b.append("<vmake vmake=\"" + (i + 1) + "\">" + text(vmakes.get(i), "^") + "</vmake>\n");
			b.append("</vmakes>\n");
			break;
		case "get_issue_types":
			b.append("<issuetypes>\n");
			for (int i = 0; i < CATEGORIES.length; i++)
				b.append("<type id=\"" + (i + 1) + "\">" + CATEGORIES[i] + "</type>\n");
			b.append("</issuetypes>\n");
			break;
		case "notifications":
			notifications(b, p.get("id"));
			break;
		case "alertread":
		case "alertdelete":
			result(b, alert(type, p.get("id"), p.get("aid")));
			break;
		case "get_subcategories":
			b.append("<subcategories>\n");
			for (Subcat s : subcats)
				if (("" + s.prop).equals(p.get("prop_id")) && ("" + s.cid).equals(p.get("cid")))
					b.append("<subcategory sid=\"" + s.sid + "\">" + text(s.name, "and") + "</subcategory>\n");
			b.append("</subcategories>\n");
			break;
		case "add_issue":
			result(b, addIssue(p));
			break;
		case "issues":
			issues(b, p.get("id"));
			break;
		case "issue_inprogress":
		case "issue_completed":
		case "issue_reply":
		case "issue_delete":
			result(b, changeIssue(type, p));
			break;
		case "log":
			result(b, log(p));
			break;
		case "lic_no_history":
			history(b, p.get("lic"), p.get("permit"));
			break;
		case "rules":
			Property r = property(p.get("prop_id"));
			b.append("<rules>\n");
			b.append("<text>" + (r == null ? "" : text(r.rules, "^")) + "</text>\n");
			b.append("<attachment>" + (r == null ? "" : text(r.attach, "^")) + "</attachment>\n");
			b.append("<attachment2>" + (r == null ? "" : text(r.attach2, "^")) + "</attachment2>\n");
			b.append("</rules>\n");
			break;
		case "post_order_validate":
			result(b, login(p.get("uname"), p.get("pass")) != null);
			break;
		case "cpwd":
			User c = user(num(p.get("emp_id")));
			boolean ok = c != null && !get(p, "npassword").isEmpty();
			if (ok)
				c.pass = p.get("npassword");
			b.append("<cpwd result=\"" + (ok ? 1 : 0) + "\"/>\n");
			break;
		case "qr":
			ok = user(num(p.get("emp_id"))) != null && !get(p, "location").isEmpty();
			if (ok)
				scans.add(p);
			result(b, ok);
			break;
		case "gps":
			points.add(p);
			result(b, true);
			break;
		default:
			result(b, false);
		}
		return b.toString();
	}

	void checkUser(StringBuilder b, Map<String, String> p)
	{
		User u = login(p.get("uname"), p.get("pass"));
		boolean ok = u != null && ("" + u.type).equals(p.get("type"));
		if (ok && u.type == 1)
		{
			Property at = property(p.get("prop_id"));
			ok = at != null;
		}
		boolean busy = false;
		if (ok)
			for (Session s : sessions.values())
				busy |= s.open && s.emp == u.id;
		if (!ok || busy)
		{
			b.append("<user valid=\"0\" code=\"" + (busy ? -1 : 0) + "\" id=\"0\" logid=\"0\" logintime=\"0\"/>\n");
			return;
		}
		Session s = new Session();
		s.logid = nextLogid++;
		s.emp = u.id;
		s.login = time(p);
		sessions.put(s.logid, s);
		b.append("<user valid=\"1\" code=\"1\" id=\"" + u.id + "\" logid=\"" + s.logid + "\" logintime=\"" + s.login + "\"/>\n");
	}

	/** logout, shift, breakin, breakout on the open session of emp_id and logid. */
	boolean session(String type, Map<String, String> p)
	{
		Session s = sessions.get(num(p.get("logid")));
		if (s == null || !s.open || s.emp != num(p.get("emp_id")))
			return false;
		if (type.equals("logout"))
			s.open = false;
		else if (type.equals("breakin"))
			s.onBreak = true;
		else if (type.equals("breakout"))
		{
			if (!s.onBreak)
				return false;
			s.onBreak = false;
		}
		return true;
	}

	void notifications(StringBuilder b, String to)
	{
		int unread = 0;
		boolean attach = false;
		StringBuilder list = new StringBuilder();
		for (Notice n : notices)
		{
			if (n.deleted || !n.to.equals(to))
				continue;
			if (n.unread)
			{
				unread++;
				attach |= !n.attach.isEmpty();
			}
			list.append("<notification id=\"" + n.id + "\">\n");
			list.append("<subject>" + text(n.subject, "and") + "</subject>\n");
			list.append("<date>" + date(n.time, "MM/dd/yyyy") + "</date>\n");
			list.append("<date_inside>" + date(n.time, "MM/dd/yyyy hh:mma") + "</date_inside>\n");
			list.append("<message>" + text(n.message, "and") + "</message>\n");
			list.append("<attachment>" + text(n.attach, "^") + "</attachment>\n");
			list.append("<unread>" + (n.unread ? 1 : 0) + "</unread>\n");
			list.append("</notification>\n");
		}
		b.append("<notifications count=\"" + unread + "\" attachement=\"" + (attach ? 1 : 0) + "\">\n");
		b.append(list).append("</notifications>\n");
	}

	/** alertread marks read, alertdelete deletes, the notices in aid (one id or a comma list) of that recipient. */
	boolean alert(String type, String to, String aids)
	{
		boolean done = false;
		for (String aid : get(aids).split(","))
			for (Notice n : notices)
				if (!n.deleted && n.to.equals(to) && ("" + n.id).equals(aid.trim()))
				{
					if (type.equals("alertread"))
						n.unread = false;
					else
						n.deleted = true;
					done = true;
				}
		return done;
	}

	boolean addIssue(Map<String, String> p)
	{
		Property at = property(p.get("prop_id"));
		int cat = num(p.get("cat_id"));
		int priority = num(p.get("priority"));
		User by = user(num(p.get("reported_user_id")));
		String sids = get(p, "subcat_id").replace(" ", "");
		if (at == null || cat < 1 || cat > 4 || priority < 0 || priority > 2 || by == null || sids.isEmpty())
			return false;
		for (String sid : sids.split(","))
			if (subcat(sid, at.id, cat) == null)
				return false;
		Issue i = new Issue();
		i.id = nextIssue++;
		i.prop = at.id;
		i.cat = cat;
		i.subcats = sids;
		i.by = by.id;
		i.priority = priority;
		i.time = time(p);
		i.desc = get(p, "issue_desc");
		i.plate = get(p, "vehicle_plate_no");
		i.attach1 = get(p, "attach1");
		i.attach2 = get(p, "attach2");
		i.attach3 = get(p, "attach3");
		i.latt = get(p, "latt");
		i.lang = get(p, "lang");
		issues.add(i);
		return true;
	}

	void issues(StringBuilder b, String prop)
	{
		b.append("<issues>\n");
		for (Issue i : issues)
		{
			if (i.deleted || !("" + i.prop).equals(prop))
				continue;
			String names = "";
			for (String sid : i.subcats.split(","))
			{
				Subcat s = subcat(sid, i.prop, i.cat);
				names += (names.isEmpty() ? "" : "^^") + text(s == null ? sid : s.name, "and");
			}
			User by = user(i.by);
			b.append("<issue id=\"" + i.id + "\">\n");
			b.append("<status>" + i.status + "</status>\n");
			b.append("<category>" + i.cat + "</category>\n");
			b.append("<plateno>" + text(i.plate, "and") + "</plateno>\n");
			b.append("<attach1>" + text(i.attach1, "and") + "</attach1>\n");
			b.append("<attach2>" + text(i.attach2, "and") + "</attach2>\n");
			b.append("<subcatname>" + names.split("\\^\\^")[0] + "</subcatname>\n");
			b.append("<subcatnames>" + names + "</subcatnames>\n");
			b.append("<date_inside>" + date(i.time, "MM/dd/yyyy hh:mma") + "</date_inside>\n");
			b.append("<by>" + text(by == null ? "" : by.name, "and") + "</by>\n");
			b.append("<date>" + date(i.time, "MM/dd/yyyy") + "</date>\n");
			b.append("<description>" + text(i.desc, "and") + "</description>\n");
			b.append("<issue_id>" + i.id + "</issue_id>\n");
			b.append("<reopen_id>0</reopen_id>\n");
			for (int n = 0; n < i.comments.size(); n++)
			{
				String[] c = i.comments.get(n);
				b.append("<comment id=\"" + (n + 1) + "\">\n");
				b.append("<time>" + date(secs(c[0]), "MM/dd/yyyy hh:mma") + "</time>\n");
				b.append("<commentby>" + text(c[1], "and") + "</commentby>\n");
				b.append("<notes>" + text(c[2], "and") + "</notes>\n");
				b.append("</comment>\n");
			}
			b.append("</issue>\n");
		}
		b.append("</issues>\n");
	}

	boolean changeIssue(String type, Map<String, String> p)
	{
		if (type.equals("issue_delete"))
		{
			boolean done = false;
			for (String id : get(p, "issue_id").split(","))
			{
				Issue i = issue(id.trim());
				if (i != null)
				{
					i.deleted = true;
					done = true;
				}
			}
			return done;
		}
		Issue i = issue(p.get("issue_id"));
		if (i == null)
			return false;
		if (type.equals("issue_inprogress") && (i.status == 0 || i.status == 4))
		{
			i.status = 1;
			return true;
		}
		if (type.equals("issue_completed") && i.status == 1)
		{
			i.status = 2;
			return true;
		}
		User by = user(num(p.get("reply_by")));
		String notes = get(p, "comments").trim();
		if (type.equals("issue_reply") && by != null && !notes.isEmpty())
		{
			i.comments.add(new String[] { "" + time(p), by.name, notes });
			return true;
		}
		return false;
	}

	boolean log(Map<String, String> p)
	{
		String type = get(p, "parking_type");
		if (property(p.get("prop_id")) == null || get(p, "license_plate_no").trim().isEmpty()
				|| !(type.equals("1") || type.equals("2") || type.equals("4")))
			return false;
		p.put("time", "" + time(p));
		parked.add(p);
		return true;
	}

	/** lic_no_history: the register entry of a plate or permit number and the parking log of its plates. */
	void history(StringBuilder b, String lic, String permit)
	{
		boolean byPermit = permit != null && !permit.trim().isEmpty();
		String key = plate(byPermit ? permit : get(lic));
		Permit found = null;
		for (Permit r : permits)
		{
			if (byPermit && plate(r.permit).equals(key))
				found = r;
			for (String pl : r.plates)
				if (!byPermit && plate(pl).equals(key))
					found = r;
		}
		b.append("<result>\n");
		if (found != null && !key.isEmpty())
		{
			Property at = property("" + found.prop);
			b.append("<client>\n<info id=\"" + found.id + "\">\n");
			b.append("<name>" + text(found.name, "&amp;") + "</name>\n");
			b.append("<phone>" + text(found.phone, "and") + "</phone>\n");
			b.append("<email>" + text(found.email, "and") + "</email>\n");
			b.append("<property>" + text(at == null ? "" : at.name, "and") + "</property>\n");
			b.append("<permit_no>" + text(found.permit, "and") + "</permit_no>\n");
			b.append("<Resident_Parking>" + text(found.resident, "and") + "</Resident_Parking>\n");
			b.append("<Guest_Visitor_Parking>" + text(found.guest, "and") + "</Guest_Visitor_Parking>\n");
			b.append("</info>\n</client>\n<history>\n");
			for (Map<String, String> m : parked)
			{
				boolean mine = false;
				for (String pl : found.plates)
					mine |= plate(pl).equals(plate(m.get("license_plate_no"))) && (byPermit || plate(pl).equals(key));
				if (!mine)
					continue;
				Property in = property(m.get("prop_id"));
				String type = m.get("parking_type").equals("4") ? "3" : m.get("parking_type");
				b.append("<log>\n");
				b.append("<property>" + text(in == null ? "" : in.name, "and") + "</property>\n");
				b.append("<date>" + date(secs(m.get("time")), "MM/dd/yyyy hh:mma") + "</date>\n");
				b.append("<parking_type>" + type + "</parking_type>\n");
				b.append("<parking_slot_no>" + text(get(m, "parking_slot_no"), "and") + "</parking_slot_no>\n");
				b.append("</log>\n");
			}
			b.append("</history>\n");
		}
		b.append("</result>\n");
	}

	User login(String uname, String pass)
	{
		for (User u : users)
			if (u.uname.equals(uname) && u.pass.equals(pass))
				return u;
		return null;
	}

	User user(int id)
	{
		for (User u : users)
			if (u.id == id)
				return u;
		return null;
	}

	Property property(String id)
	{
		for (Property p : properties)
			if (("" + p.id).equals(id == null ? null : id.trim()))
				return p;
		return null;
	}

	Subcat subcat(String sid, int prop, int cid)
	{
		for (Subcat s : subcats)
			if (("" + s.sid).equals(sid.trim()) && s.prop == prop && s.cid == cid)
				return s;
		return null;
	}

	Issue issue(String id)
	{
		for (Issue i : issues)
			if (!i.deleted && ("" + i.id).equals(get(id).trim()))
				return i;
		return null;
	}

	static void result(StringBuilder b, boolean ok)
	{
		b.append("<response result=\"" + (ok ? 1 : 0) + "\"/>\n");
	}

	/** One line of ASCII that the app's handlers read as it is: no '<', '&' sent as amp. */
	static String text(String s, String amp)
	{
		StringBuilder b = new StringBuilder();
		for (char c : get(s).toCharArray())
		{
			if (c == '&')
				b.append(amp);
			else if (c == '<')
				b.append('(');
			else if (c < ' ')
				b.append(' ');
			else if (c > '~')
				b.append('?');
			else
				b.append(c);
		}
		return b.toString().trim();
	}

	/** A plate or permit number as compared: upper case, no spaces or dashes. */
	static String plate(String s)
	{
		return get(s).replaceAll("[\\s-]", "").toUpperCase(Locale.US);
	}

	static String date(long secs, String pattern)
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(secs * 1000));
	}

	/** The call's time parameter (Unix seconds), or now. */
	static long time(Map<String, String> p)
	{
		long t = secs(p.get("time"));
		return t < 0 ? System.currentTimeMillis() / 1000 : t;
	}

	static long secs(String s)
	{
		try
		{
			return Long.parseLong(get(s).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	static int num(String s)
	{
		try
		{
			return Integer.parseInt(get(s).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	static String get(String s)
	{
		return s == null ? "" : s;
	}

	static String get(Map<String, String> p, String key)
	{
		return get(p.get(key));
	}
}
