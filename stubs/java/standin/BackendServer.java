/*
 * Stand-in for the app's backend server, which cannot be had. A small HTTP server on loopback
 * (com.sun.net.httpserver + fastjson) keeping all state in memory: every answer is computed from
 * earlier calls, only reference data is seeded (see Seed). Routes on the path only, any host.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BackendServer implements HttpHandler {

	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** 业务错误 */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	class User {
		String id, mobile, custNo, token, name = "", address = "";
		String certName, certNo, cardNo, bankCode, bankName, cityCode, bankMobile, tradePwd;
		LocalDateTime created = now();
		int pushFlag = 1;
		boolean wblc, manager;
		User referrer;
		double withdrawn;
		Set<Integer> read = new HashSet<Integer>();
	}

	class Trans {
		String no, payNo, state = "pending";
		User user;
		double amount, deduction, payAmount;
		boolean tq;
		LocalDateTime created = now(), deadline = created.plusMinutes(15);
		LocalDate paid;
		Bonus bonus;

		LocalDate valueDate() {
			return (paid != null ? paid : today()).plusDays(1);
		}

		LocalDate dueDate() {
			return valueDate().plusDays(Seed.DAYS);
		}

		LocalDate refundDate() {
			return dueDate().plusDays(1);
		}

		boolean pending() {
			return "pending".equals(state) && paid == null && !now().isAfter(deadline);
		}

		double interest() {
			return amount * (Seed.RATE + Seed.EXTRA_RATE) * Seed.DAYS / Seed.YDAYS;
		}

		/** 已得利息: 普通持仓到期后得全部利息, 特权持仓按天计提 */
		double earned() {
			if (paid == null) {
				return 0;
			}
			if (!tq) {
				return today().isBefore(dueDate()) ? 0 : interest();
			}
			long n = Math.max(0, Math.min(Seed.DAYS, ChronoUnit.DAYS.between(valueDate(), today())));
			return amount * (Seed.RATE + Seed.EXTRA_RATE) * n / Seed.YDAYS;
		}

		boolean held() {
			return paid != null && today().isBefore(refundDate());
		}

		String stateText() {
			if ("aborted".equals(state)) {
				return "已取消";
			}
			if (paid == null) {
				return pending() ? "待支付" : "已失效";
			}
			LocalDate d = today();
			return d.isBefore(valueDate()) ? "待计息" : d.isBefore(dueDate()) ? "计息中"
					: d.isBefore(refundDate()) ? "待回款" : "已回款";
		}
	}

	class Bonus {
		String no;
		User user;
		LocalDate expire;
		boolean used;
		Trans lock;

		boolean available() {
			return !used && !today().isAfter(expire) && (lock == null || !lock.pending());
		}
	}

	static class Game {
		String token;
		User user;
		LocalDateTime joinAt;
		double amount;
	}

	static class Message {
		int id;
		User user;
		String title, content, date;
	}

	static class Shop {
		String token, name, address, phone, ownerMobile, promType, promId;
		Object promContent;
		double lng, lat;
	}

	static class Order {
		int id;
		Shop shop;
		User customer;
		String type;
		double amount, discount;
		LocalDateTime time;
	}

	private HttpServer server;
	private long shift;
	private int seq = 10000;
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> lastCaptchas = new HashMap<String, String>();
	private final Map<String, String> bounces = new HashMap<String, String>();
	private final Map<String, String> invites = new HashMap<String, String>();
	private final Map<String, Trans> trans = new LinkedHashMap<String, Trans>();
	private final List<Bonus> bonuses = new ArrayList<Bonus>();
	private final List<Game> games = new ArrayList<Game>();
	private final List<Message> messages = new ArrayList<Message>();
	private final List<JSONObject> withdrawals = new ArrayList<JSONObject>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Shop> shops = Seed.shops(this);

	private BackendServer() {
		for (String[] b : Seed.BULLETINS) {
			message(null, b[0], b[1]);
		}
	}

	// ---------------------------------------------------------------- public Java API

	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.server.createContext("/", s);
			s.server.start();
			log("started at " + s.url());
			return s;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	/** The last captcha "sent" to this mobile, or null. */
	public synchronized String lastCaptcha(String mobile) {
		return lastCaptchas.get(mobile);
	}

	/** A referral: mobile was invited by the user with this cust_no (as the invite page records). */
	public synchronized void invite(String mobile, String custNo) {
		invites.put(mobile, custNo);
		log("invite " + mobile + " by " + custNo);
	}

	/** An activity game grants this user a paid privilege (tq) holding. */
	public synchronized void grantPrivilege(String mobile, float amount) {
		User u = byMobile(mobile);
		if (u == null) {
			throw new IllegalArgumentException("no user " + mobile);
		}
		Game g = new Game();
		g.token = hex(8);
		g.user = u;
		g.joinAt = now();
		g.amount = amount;
		games.add(g);
		Trans t = newTrans(u, amount);
		t.tq = true;
		t.paid = today();
		t.state = "paid";
		message(u, "获得特权本金", "恭喜您在活动中获得特权本金" + money(amount) + "元，收益可提现。");
	}

	/** The user with this mobile now owns seeded shop #shopIndex. */
	public synchronized void makeShopOwner(String mobile, int shopIndex) {
		for (Shop x : shops) {
			x.ownerMobile = mobile.equals(x.ownerMobile) ? null : x.ownerMobile;
		}
		shops.get(shopIndex).ownerMobile = mobile;
	}

	/** What the pay gateway's confirm button does. */
	public synchronized void confirmPayment(String transNo) {
		Trans t = trans.get(transNo);
		confirm(t, t == null ? null : t.payNo);
	}

	/** Moves the server clock forward. */
	public synchronized void shiftDays(int days) {
		shift += days;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			parse(buf.toString("UTF-8"), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null ? url() : "http://" + host;
			String type = "application/json;charset=UTF-8";
			byte[] out;
			synchronized (this) {
				if (path.startsWith("/api/") || path.equals("/pay/confirm")) {
					JSONObject r;
					try {
						r = api(path, p, base);
					} catch (Fail f) {
						r = new JSONObject();
						r.put("rtn_code", f.code);
						r.put("rtn_msg", f.getMessage());
					} catch (com.alibaba.fastjson.JSONException e) {
						r = new JSONObject();
						r.put("rtn_code", "E00002");
						r.put("rtn_msg", "参数错误");
					} catch (RuntimeException e) {
						e.printStackTrace();
						r = new JSONObject();
						r.put("rtn_code", "E99999");
						r.put("rtn_msg", "系统繁忙，请稍后再试");
					}
					log(path + " -> " + r.getString("rtn_code") + " " + r.getString("rtn_msg"));
					out = r.toJSONString().getBytes("UTF-8");
				} else if (path.startsWith("/img/")) {
					type = "image/png";
					out = Pages.PNG;
				} else if (path.startsWith("/pdf/")) {
					type = "application/pdf";
					Trans t = trans.get(p.get("trans_no"));
					out = Pages.pdf(p.get("doc"), t == null ? "-" : t.no, t == null ? "-" : money(t.amount).toString());
				} else if (path.startsWith("/app/")) {
					type = "application/vnd.android.package-archive";
					out = "stand-in apk".getBytes("UTF-8");
				} else {
					String html = page(path, p, base, ex.getRequestMethod());
					if (html == null) {
						ex.sendResponseHeaders(404, -1);
						return;
					}
					type = "text/html;charset=UTF-8";
					out = html.getBytes("UTF-8");
				}
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static void parse(String s, Map<String, String> p) throws java.io.UnsupportedEncodingException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
	}

	private String page(String path, Map<String, String> p, String base, String method) {
		if (path.equals("/pay/gateway")) {
			Trans t = trans.get(p.get("trans_no"));
			String err = t == null || t.payNo == null || !t.payNo.equals(p.get("pay_no")) ? "订单不存在"
					: t.paid != null ? "订单已支付" : !t.pending() ? "订单已失效" : null;
			return err != null ? Pages.payFail(err) : Pages.gateway(t.no, t.payNo, money(t.payAmount).toString(),
					t.user.bankName + " " + maskCard(t.user.cardNo));
		}
		if (path.equals("/wx/invite.html")) {
			String custNo = p.get("cust_no");
			if ("POST".equals(method) && p.get("mobile") != null) {
				invite(p.get("mobile"), custNo);
				return Pages.html("邀请", "<p>已接受邀请，请使用该手机号登录。</p>");
			}
			return Pages.invite(custNo == null ? "" : custNo);
		}
		if (path.equals("/wx/activity.html")) {
			String custNo = p.get("cust_no");
			return Pages.activity(custNo == null ? null : base + "/wx/invite.html?cust_no=" + custNo, p.get("game"));
		}
		if (path.equals("/wx/faq.html")) {
			return Pages.html("常见问题", "<p>问：如何存钱？</p><p>答：绑定银行卡并设置交易密码后即可存入。</p>");
		}
		if (path.startsWith("/pmd/agreements/")) {
			String title = Seed.DOCS.get(path.substring(16).replace(".html", ""));
			return title == null ? null : Pages.html(title, "<p>" + title + "（示例文本）</p>");
		}
		return null;
	}

	// ---------------------------------------------------------------- API

	private JSONObject api(String path, Map<String, String> p, String base) {
		JSONObject r = new JSONObject();
		r.put("rtn_code", "S00000");
		r.put("rtn_msg", "成功");
		User u;
		Trans t;
		switch (path) {
		case "/api/v1/captchas/send.json": {
			String mobile = param(p, "mobile_no"), type = param(p, "sms_type");
			if (!mobile.matches("1\\d{10}")) {
				throw new Fail("E00002", "手机号码格式不正确");
			}
			if ("change_mobile".equals(type) && byMobile(mobile) != null) {
				throw new Fail("E00002", "该手机号已被使用");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(mobile + "/" + type, code);
			lastCaptchas.put(mobile, code);
			log("captcha " + type + " " + mobile + ": " + code);
			break;
		}
		case "/api/v1/users/sign_in.json": {
			String mobile = param(p, "mobile_no");
			captcha(mobile, "signin", param(p, "captcha"));
			u = byMobile(mobile);
			if (u == null) {
				u = new User();
				u.id = String.valueOf(++seq);
				u.custNo = "8" + u.id;
				u.mobile = mobile;
				u.manager = near(param(p, "address"), Seed.MANAGER_AT);
				u.referrer = byCustNo(invites.remove(mobile));
				users.put(u.id, u);
				for (int i = 1; i <= 2; i++) {
					Bonus b = new Bonus();
					b.no = "B" + (++seq);
					b.user = u;
					b.expire = today().plusDays(30 * i);
					bonuses.add(b);
				}
			}
			u.token = hex(16);
			u.address = param(p, "address");
			String shopToken = "";
			for (Shop shop : shops) {
				if (mobile.equals(shop.ownerMobile)) {
					shopToken = shop.token;
				}
			}
			put(r, "user_id", u.id, "token", u.token, "mobile_no", u.mobile, "name", u.name, "cust_no", u.custNo,
					"shop_token", shopToken);
			break;
		}
		case "/api/v1/users/get_userinfo.json":
			u = me(p);
			put(r, "share_uri", base + "/wx/invite.html?cust_no=" + u.custNo,
					"mask_cert_name", u.certName == null ? "" : "*" + u.certName.substring(1),
					"mask_cert_no", u.certNo == null ? "" : u.certNo.substring(0, 6) + "********" + last4(u.certNo),
					"mask_card_no", u.cardNo == null ? "" : maskCard(u.cardNo),
					"bank_name", u.bankName == null ? "" : u.bankName, "has_card", flag(u.cardNo != null),
					"has_trade_pwd", flag(u.tradePwd != null), "has_wblc", flag(u.wblc));
			break;
		case "/api/v1/users/change_mobile_step1.json":
			u = me(p);
			if (u.cardNo == null || !param(p, "cert_name").equals(u.certName) || !u.certNo.equals(dec(param(p, "cert_no")))) {
				throw new Fail("E10003", "身份信息不正确");
			}
			if (u.tradePwd != null) {
				checkPwd(u, dec(param(p, "trade_pwd")));
			}
			r.put("z_bounce", bounce(u, "change_mobile"));
			break;
		case "/api/v1/users/change_mobile_step2.json": {
			u = me(p);
			String mobile = param(p, "mobile_no");
			useBounce(u, "change_mobile", param(p, "bounce"));
			if (byMobile(mobile) != null) {
				throw new Fail("E00002", "该手机号已被使用");
			}
			captcha(mobile, "change_mobile", param(p, "captcha"));
			bounces.remove(param(p, "bounce"));
			for (Shop shop : shops) {
				if (u.mobile.equals(shop.ownerMobile)) {
					shop.ownerMobile = mobile;
				}
			}
			u.mobile = mobile;
			message(u, "手机号修改成功", "您的登录手机号已修改为" + maskMobile(mobile) + "。");
			r.put("z_mobile_no", mobile);
			break;
		}
		case "/api/v1/users/save_push_flag.json":
			u = me(p);
			u.pushFlag = "1".equals(param(p, "push_flag")) ? 1 : 0;
			r.put("z_push_flag", u.pushFlag);
			break;
		case "/api/v1/users/my_recommends.json": {
			u = me(p);
			JSONArray a = new JSONArray();
			for (User x : users.values()) {
				if (x.referrer == u) {
					double sum = 0;
					for (Trans y : trans.values()) {
						sum += y.user == x && !y.tq && y.paid != null ? y.amount : 0;
					}
					a.add(0, obj("name", maskMobile(x.mobile), "date", x.created.toLocalDate().toString(), "amount", money(sum)));
				}
			}
			r.put("z_recommends", a);
			break;
		}
		case "/api/v1/users/my_manager.json":
			if (!me(p).manager) {
				throw new Fail("E00002", "暂无客户经理");
			}
			put(r, "user_name", Seed.MANAGER[0], "manager_type", Seed.MANAGER[1], "address", Seed.MANAGER[2],
					"mobile_no", Seed.MANAGER[3], "phone", Seed.MANAGER[4]);
			break;
		case "/api/v1/users/my_games.json": {
			u = me(p);
			JSONArray a = new JSONArray();
			for (Game g : games) {
				if (g.user == u) {
					a.add(0, obj("token", g.token, "owner", maskMobile(u.mobile), "join_at", g.joinAt.format(DT),
							"state_text", "已完成", "amount", money(g.amount),
							"show_url", base + "/wx/activity.html?game=" + g.token));
				}
			}
			r.put("z_games", a);
			break;
		}
		case "/api/v1/settings/fu_banks.json": {
			JSONArray a = new JSONArray();
			for (String[] b : Seed.BANKS) {
				a.add(obj("code", b[0], "name", b[1], "logo", base + "/img/bank_" + b[0] + ".png"));
			}
			r.put("z_banks", a);
			break;
		}
		case "/api/v1/settings/fu_cities.json": {
			JSONArray a = new JSONArray();
			for (String[] c : Seed.CITIES) {
				a.add(obj("code", c[0], "name", c[1], "py", c[2]));
			}
			r.put("z_cities", a);
			break;
		}
		case "/api/v1/users/bind_card.json": {
			u = me(p);
			String certNo = dec(param(p, "cert_no")), cardNo = dec(param(p, "card_no")), mobile = param(p, "mobile_no");
			if (u.cardNo != null) {
				throw new Fail("E10003", "您已绑定银行卡");
			}
			captcha(mobile, "bindCard", param(p, "captcha"));
			String bankName = null;
			for (String[] b : Seed.BANKS) {
				bankName = b[0].equals(param(p, "bank_code")) ? b[1] : bankName;
			}
			boolean city = false;
			for (String[] c : Seed.CITIES) {
				city |= c[0].equals(param(p, "city_code"));
			}
			if (bankName == null || !city || param(p, "cert_name").length() < 2 || certNo == null || cardNo == null
					|| certNo.length() < 15 || cardNo.length() < 12) {
				throw new Fail("E00002", "开户信息不完整");
			}
			for (User x : users.values()) {
				if (certNo.equals(x.certNo)) {
					throw new Fail("E10003", "该身份证已绑定其他账户");
				}
			}
			u.certName = param(p, "cert_name");
			u.name = u.certName;
			u.certNo = certNo;
			u.cardNo = cardNo;
			u.bankCode = param(p, "bank_code");
			u.bankName = bankName;
			u.cityCode = param(p, "city_code");
			u.bankMobile = mobile;
			u.wblc = true;
			message(u, "绑卡成功", "您已成功绑定" + bankName + "银行卡（尾号" + last4(cardNo) + "）。");
			r.put("z_bank_name", bankName);
			break;
		}
		case "/api/v1/users/set_trade_pwd.json":
			u = me(p);
			if (u.cardNo == null || u.tradePwd != null) {
				throw new Fail("E10002", u.cardNo == null ? "请先绑定银行卡" : "交易密码已设置");
			}
			u.tradePwd = newPwd(dec(param(p, "trade_pwd")));
			break;
		case "/api/v1/users/change_trade_pwd_step1.json":
			u = me(p);
			checkPwd(u, dec(param(p, "trade_pwd")));
			r.put("z_bounce", bounce(u, "change_trade_pwd"));
			break;
		case "/api/v1/users/forget_trade_pwd_step1.json":
			u = me(p);
			if (u.cardNo == null || !param(p, "cert_name").equals(u.certName) || !u.certNo.equals(dec(param(p, "cert_no")))
					|| !u.cardNo.equals(dec(param(p, "card_no")))) {
				throw new Fail("E10003", "身份信息不正确");
			}
			r.put("z_bounce", bounce(u, "forget_trade_pwd"));
			break;
		case "/api/v1/users/change_trade_pwd_step2.json":
		case "/api/v1/users/forget_trade_pwd_step2.json": {
			u = me(p);
			String pwd = newPwd(dec(param(p, "trade_pwd")));
			useBounce(u, path.contains("forget") ? "forget_trade_pwd" : "change_trade_pwd", param(p, "bounce"));
			bounces.remove(param(p, "bounce"));
			u.tradePwd = pwd;
			message(u, "交易密码修改成功", "您的交易密码已修改。");
			break;
		}
		case "/api/v1/settings/wblc.json": {
			JSONArray rules = new JSONArray();
			for (double[] x : Seed.RULES) {
				rules.add(obj("min", x[0], "max", x[1], "amt", x[2]));
			}
			JSONObject share = new JSONObject();
			for (String k : new String[] { "tuhao", "mine", "pay" }) {
				share.put(k, JSON.toJSONString(obj("title", "示例钱包", "text", Seed.SHARE.get(k), "site", "示例钱包",
						"image_url", base + "/img/share.png")));
			}
			JSONArray acts = new JSONArray();
			acts.add(obj("image_url", base + "/img/banner1.png", "target_url", base + "/wx/activity.html", "name", "tuhao"));
			acts.add(obj("image_url", base + "/img/banner2.png", "target_url", "", "name", "wbh"));
			put(r, "bonus_rule", rules, "activities", acts, "current_game",
					obj("title", "土豪请客"), "about_text", "示例钱包：安全便捷的定期理财，3个月期年化收益7%。",
					"yyb_url", base + "/app/finance.apk", "share_text", share);
			break;
		}
		case "/api/v1/settings/broadcasts.json": {
			JSONArray a = new JSONArray();
			for (Trans x : trans.values()) {
				if (!x.tq && x.paid != null) {
					a.add(0, maskMobile(x.user.mobile) + " 刚刚存入 " + Math.round(x.amount) + " 元");
				}
			}
			r.put("z_broadcasts", a.size() > 20 ? new JSONArray(a.subList(0, 20)) : a);
			break;
		}
		case "/api/v1/settings/app_ver.json":
			put(r, "code_ver", 2, "full_ver", "1.1", "path", base + "/app/finance.apk");
			break;
		case "/api/v1/settings/feedback.json":
			if (param(p, "content").trim().length() == 0) {
				throw new Fail("E00002", "请输入反馈内容");
			}
			u = users.get(p.get("u_id"));
			feedbacks.add(new String[] { u != null && p.get("u_token") != null && p.get("u_token").equals(u.token)
					? u.id : "", param(p, "content"), param(p, "contact"), now().format(DT) });
			break;
		case "/api/v1/settings/near_shop.json": {
			Shop best = shops.get(0);
			try {
				JSONObject a = JSON.parseObject(param(p, "address"));
				double lng = Double.parseDouble(a.getString("longitude")), d = Double.MAX_VALUE;
				double lat = Double.parseDouble(a.getString("latitude"));
				for (Shop x : shops) {
					double dd = (x.lng - lng) * (x.lng - lng) + (x.lat - lat) * (x.lat - lat);
					if (dd < d) {
						d = dd;
						best = x;
					}
				}
			} catch (RuntimeException e) {
				// 无位置: 任一商户
			}
			put(r, "name", best.name, "address", best.address, "phone", best.phone);
			break;
		}
		case "/api/v1/home/saving.json":
			r.put("z_product", obj("z_product_no", Seed.PRODUCT_NO, "z_term_name", Seed.TERM_NAME, "z_days", Seed.DAYS,
					"z_ydays", Seed.YDAYS, "z_rate", Seed.RATE, "z_extra_rate", Seed.EXTRA_RATE, "z_bank_rate",
					Seed.BANK_RATE, "z_min_amount", Seed.MIN, "z_step_amount", Seed.STEP, "z_max_amount", Seed.MAX,
					"z_default_amount", Seed.DEFAULT_AMOUNT));
			break;
		case "/api/v1/products/wblc.json": {
			LocalDate v = today().plusDays(1);
			put(r, "rate", Seed.RATE, "extra_rate", Seed.EXTRA_RATE, "month", Seed.TERM_NAME, "deposit_date",
					today().toString(), "value_date", v.toString(), "due_date", v.plusDays(Seed.DAYS).toString(),
					"refund_date", v.plusDays(Seed.DAYS + 1).toString());
			for (String k : new String[] { "deal", "risk", "service", "intro", "voucher" }) {
				r.put("z_" + k + "_url", base + "/pmd/agreements/" + k + ".html");
			}
			break;
		}
		case "/api/v1/bonus/my.json":
			u = me(p);
			r.put("z_bonus", bonusList(u, "1".equals(param(p, "avl")) || !"dkhb".equals(param(p, "bonus_type"))));
			break;
		case "/api/v1/transactions/create.json": {
			u = me(p);
			if (u.cardNo == null || u.tradePwd == null) {
				throw new Fail("E20001", "请先绑卡并设置交易密码");
			}
			double amount = num(param(p, "amount"));
			if (!Seed.PRODUCT_NO.equals(param(p, "product_no")) || amount < Seed.MIN || amount > Seed.MAX
					|| amount % Seed.STEP != 0) {
				throw new Fail("E20001", "存入金额须为" + Seed.MIN + "至" + Seed.MAX + "元之间" + Seed.STEP + "元的整数倍");
			}
			r.put("z_trans_no", newTrans(u, amount).no);
			break;
		}
		case "/api/v1/transactions/abort.json":
			t = own(p);
			if (!t.pending()) {
				throw new Fail("E20002", "订单状态已变更");
			}
			t.state = "aborted";
			break;
		case "/api/v1/payments/create.json": {
			t = own(p);
			if (!t.pending()) {
				throw new Fail("E20002", "订单已失效");
			}
			checkPwd(t.user, dec(param(p, "trade_pwd")));
			Bonus bonus = null;
			if (param(p, "bonus_no").length() > 0) {
				for (Bonus b : bonuses) {
					bonus = b.no.equals(param(p, "bonus_no")) && b.user == t.user && (b.available() || b.lock == t) ? b : bonus;
				}
				if (bonus == null || rule(t.amount) <= 0) {
					throw new Fail("E20003", "该红包不可用");
				}
			}
			if (t.bonus != null) {
				t.bonus.lock = null;
			}
			t.bonus = bonus;
			t.deduction = bonus == null ? 0 : rule(t.amount);
			if (bonus != null) {
				bonus.lock = t;
			}
			t.payAmount = t.amount - t.deduction;
			t.payNo = "P" + (++seq);
			put(r, "pay_url", base + "/pay/gateway", "post_data", "trans_no=" + t.no + "&pay_no=" + t.payNo + "&amount="
					+ money(t.payAmount));
			break;
		}
		case "/pay/confirm":
			t = trans.get(p.get("trans_no"));
			confirm(t, p.get("pay_no"));
			break;
		case "/api/v1/transactions/prolong.json": {
			t = own(p);
			if (!t.pending()) {
				throw new Fail("E20002", "订单等待支付超时");
			}
			LocalDateTime n = now();
			t.deadline = n.plusMinutes(15).isAfter(t.created.plusMinutes(60)) ? t.created.plusMinutes(60) : n.plusMinutes(15);
			r.put("z_minutes", (int) ChronoUnit.MINUTES.between(n, t.deadline));
			break;
		}
		case "/api/v1/transactions/detail.json": {
			t = own(p);
			JSONArray a = new JSONArray();
			if (!t.tq) {
				a.add(obj("title", "资产转让交易协议", "uri", base + "/pdf/contract.pdf?doc=deal&trans_no=" + t.no));
				a.add(obj("title", "风险提示书", "uri", base + "/pdf/contract.pdf?doc=risk&trans_no=" + t.no));
			}
			put(r, "value_date", t.valueDate().toString(), "due_date", t.dueDate().toString(), "refund_date",
					t.refundDate().toString(), "interest", money(t.interest()), "agreements", a);
			break;
		}
		case "/api/v2/home/bank_book.json": {
			u = me(p);
			double total = 0, earned = 0, expected = 0, tqAmt = 0;
			List<JSONObject> list = new ArrayList<JSONObject>();
			final Map<JSONObject, LocalDateTime> at = new IdentityHashMap<JSONObject, LocalDateTime>();
			for (Trans x : trans.values()) {
				if (x.user != u) {
					continue;
				}
				total += x.held() ? x.amount : 0;
				tqAmt += x.held() && x.tq ? x.amount : 0;
				earned += x.earned();
				expected += x.paid != null && today().isBefore(x.dueDate()) ? x.interest() : 0;
				list.add(obj("type_text", x.tq ? "特权" : "存入", "amt", money(x.amount), "category", Seed.TERM_NAME,
						"trans_date", x.created.format(DT), "state_text", x.stateText()));
				at.put(list.get(list.size() - 1), x.created);
			}
			for (JSONObject w : withdrawals) {
				if (w.get("user") == u) {
					list.add(obj("type_text", "提现", "amt", w.get("amt"), "category", "特权收益", "trans_date",
							((LocalDateTime) w.get("time")).format(DT), "state_text", "已到账"));
					at.put(list.get(list.size() - 1), (LocalDateTime) w.get("time"));
				}
			}
			// 新的在前; 同一分钟内按实际时刻
			Collections.sort(list, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return at.get(b).compareTo(at.get(a));
				}
			});
			put(r, "total_amt", money(total), "total_interest", money(earned), "expected_interest", money(expected),
					"tq_interest", tqAvailable(u), "tq_limit", money(Seed.TQ_LIMIT), "tq_amt",
					money(tqAmt), "bonus", bonusList(u, true), "trans", new JSONArray(new ArrayList<Object>(list)));
			break;
		}
		case "/api/v2/home/holding.json": {
			u = me(p);
			double total = 0;
			JSONArray a = new JSONArray();
			for (Trans x : trans.values()) {
				if (x.user == u && x.paid != null) {
					total += x.held() ? x.amount : 0;
					a.add(0, obj("term_name", Seed.TERM_NAME, "amt", money(x.amount), "interest", money(x.interest()),
							"trans_date", x.paid.toString(), "due_date", x.dueDate().toString(), "refund_date",
							x.refundDate().toString(), "tq_flag", x.tq ? 1 : 0, "trans_no", x.no, "state",
							x.stateText()));
				}
			}
			put(r, "total_amt", money(total), "trans", a);
			break;
		}
		case "/api/v1/accounts/interests.json": {
			u = me(p);
			double exp = 0, accu = 0;
			List<JSONObject> expected = new ArrayList<JSONObject>(), accumulates = new ArrayList<JSONObject>();
			for (Trans x : trans.values()) {
				if (x.user != u || x.paid == null) {
					continue;
				}
				if (today().isBefore(x.dueDate())) {
					exp += x.interest();
					expected.add(obj("date", x.dueDate().toString(), "amt", money(x.interest()), "tq_flag", x.tq ? 1 : 0));
				}
				if (x.earned() > 0) {
					accu += x.earned();
					LocalDate day = today().isBefore(x.dueDate()) ? today() : x.dueDate();
					accumulates.add(obj("date", day.toString(), "amt", money(x.earned()), "tq_flag", x.tq ? 1 : 0));
				}
			}
			Comparator<JSONObject> byDate = new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return b.getString("date").compareTo(a.getString("date"));
				}
			};
			Collections.sort(expected, byDate);
			Collections.sort(accumulates, byDate);
			put(r, "exp_amt", money(exp), "accu_amt", money(accu), "expected", new JSONArray(new ArrayList<Object>(
					expected)), "accumulates", new JSONArray(new ArrayList<Object>(accumulates)));
			break;
		}
		case "/api/v2/accounts/withdraw.json": {
			u = me(p);
			String pwd = param(p, "trade_pwd");
			checkPwd(u, pwd.matches("\\d{6}") ? pwd : dec(pwd));
			BigDecimal amt = tqAvailable(u);
			if (u.cardNo == null || amt.signum() <= 0 || amt.doubleValue() < Seed.TQ_LIMIT) {
				throw new Fail("E20004", "可提现金额不足" + money(Seed.TQ_LIMIT) + "元");
			}
			u.withdrawn += amt.doubleValue();
			withdrawals.add(obj("user", u, "amt", amt, "time", now()));
			message(u, "提现成功", "特权收益" + amt + "元已提现至" + u.bankName + "（尾号" + last4(u.cardNo) + "）。");
			break;
		}
		case "/api/v1/messages/list.json": {
			u = me(p);
			JSONArray a = new JSONArray();
			for (Message m : messages) {
				if (m.user == null || m.user == u) {
					a.add(0, obj("id", m.id, "title", m.title, "date", m.date, "content", m.content, "unread",
							u.read.contains(m.id) ? 0 : 1, "type", m.user == null ? "bulletin" : "trade"));
				}
			}
			r.put("z_messages", a);
			break;
		}
		case "/api/v1/messages/unread_count.json": {
			u = me(p);
			int n = 0;
			for (Message m : messages) {
				n += (m.user == null || m.user == u) && !u.read.contains(m.id) ? 1 : 0;
			}
			r.put("z_unread_count", n);
			break;
		}
		case "/api/v1/messages/mark_read.json": {
			u = me(p);
			List<Integer> ids = JSON.parseArray(param(p, "ids"), Integer.class);
			for (int i = 0; ids != null && i < ids.size(); i++) {
				Integer id = ids.get(i);
				ids = id != null && id >= 1 && id <= messages.size() && (messages.get(id - 1).user == null
						|| messages.get(id - 1).user == u) ? ids : null;
			}
			if (ids == null || ids.isEmpty()) {
				throw new Fail("E00002", "消息不存在");
			}
			u.read.addAll(ids);
			break;
		}
		case "/api/v1/shops/list.json": {
			JSONArray a = new JSONArray();
			for (int i = 0; i < shops.size(); i++) {
				Shop x = shops.get(i);
				a.add(obj("name", x.name, "address", x.address, "phone", x.phone, "picture", base + "/img/shop" + (i + 1)
						+ ".png"));
			}
			r.put("z_shops", a);
			break;
		}
		case "/api/v1/shops/init_order.json": {
			Shop shop = myShop(me(p), p);
			User c = byCustNo(param(p, "user_token"));
			if (c == null) {
				throw new Fail("E30001", "消费码无效");
			}
			put(r, "user_name", maskMobile(c.mobile), "user_token", c.custNo, "shop_name", shop.name, "promotion",
					obj("type", shop.promType, "content", shop.promContent, "promotion_id", shop.promId));
			break;
		}
		case "/api/v1/shops/create_order.json": {
			Shop shop = myShop(me(p), p);
			User c = byCustNo(param(p, "user_token"));
			if (c == null || !shop.promId.equals(param(p, "promotion_id"))) {
				throw new Fail("E30001", c == null ? "消费码无效" : "优惠活动无效");
			}
			Order o = new Order();
			o.type = shop.promType;
			o.amount = "present".equals(o.type) ? 0 : num(param(p, "amount"));
			if ("discount".equals(o.type)) {
				o.discount = o.amount * (1 - (Double) shop.promContent);
			} else if ("full".equals(o.type)) {
				for (Object x : (JSONArray) shop.promContent) {
					JSONArray f = (JSONArray) x;
					o.discount = f.getDoubleValue(0) < o.amount && f.getDoubleValue(1) >= o.amount ? f.getDoubleValue(2)
							: o.discount;
				}
			} else if ("reduction".equals(o.type)) {
				o.discount = o.amount > (Double) shop.promContent ? (Double) shop.promContent : 0;
			}
			if (!"present".equals(o.type) && Math.abs(num(param(p, "discount").replace(",", "")) - o.discount) > 0.01) {
				throw new Fail("E30001", "优惠金额有误");
			}
			o.discount = "present".equals(o.type) ? 0 : num(param(p, "discount").replace(",", ""));
			o.id = orders.size() + 1;
			o.shop = shop;
			o.customer = c;
			o.time = now();
			orders.add(o);
			message(c, "500惠消费", "present".equals(o.type) ? "您在" + shop.name + "获赠：" + shop.promContent : "您在"
					+ shop.name + "消费" + money(o.amount) + "元，优惠" + money(o.discount) + "元。");
			sums(r, shop, false);
			break;
		}
		case "/api/v1/shops/shop_orders.json": {
			Shop shop = myShop(me(p), p);
			r.put("z_prom_type", shop.promType);
			sums(r, shop, "present".equals(shop.promType));
			JSONArray a = new JSONArray();
			for (Order o : page(r, p, shop, null)) {
				a.add(obj("discount", money(o.discount), "amount", money(o.amount), "consumer", maskMobile(o.customer.mobile),
						"time", o.time.format(DT), "type", o.type));
			}
			r.put("z_orders", a);
			break;
		}
		case "/api/v1/shops/my_orders.json": {
			u = me(p);
			double sum = 0;
			for (Order o : orders) {
				sum += o.customer == u ? o.discount : 0;
			}
			JSONArray a = new JSONArray();
			for (Order o : page(r, p, null, u)) {
				a.add(obj("discount", money(o.discount), "amount", money(o.amount), "shop_name", o.shop.name, "time",
						o.time.format(DT)));
			}
			put(r, "total_discount", money(sum), "orders", a);
			break;
		}
		default:
			throw new Fail("E00002", "接口不存在");
		}
		return r;
	}

	// ---------------------------------------------------------------- helpers

	private void confirm(Trans t, String payNo) {
		if (t == null || t.payNo == null || !t.payNo.equals(payNo)) {
			throw new Fail("E20002", "订单不存在");
		}
		if (!t.pending()) {
			throw new Fail("E20002", t.paid != null ? "订单已支付" : "订单已失效");
		}
		t.paid = today();
		t.state = "paid";
		if (t.bonus != null) {
			t.bonus.used = true;
		}
		message(t.user, "存入成功", "您已成功存入" + money(t.amount) + "元，实付" + money(t.payAmount) + "元，" + t.valueDate()
				+ "起息，" + t.dueDate() + "到期。");
	}

	private Trans newTrans(User u, double amount) {
		Trans t = new Trans();
		t.no = "T" + (++seq);
		t.user = u;
		t.amount = amount;
		trans.put(t.no, t);
		return t;
	}

	/** 可提现特权收益 = 已计提特权利息 - 已提现 */
	private BigDecimal tqAvailable(User u) {
		double sum = 0;
		for (Trans x : trans.values()) {
			sum += x.user == u && x.tq ? x.earned() : 0;
		}
		return money(sum).subtract(money(u.withdrawn));
	}

	private JSONArray bonusList(User u, boolean avl) {
		List<Bonus> list = new ArrayList<Bonus>();
		for (Bonus b : bonuses) {
			if (b.user == u && (!avl || b.available())) {
				list.add(b);
			}
		}
		Collections.sort(list, new Comparator<Bonus>() {
			public int compare(Bonus a, Bonus b) {
				return a.expire.compareTo(b.expire);
			}
		});
		JSONArray a = new JSONArray();
		for (Bonus b : list) {
			a.add(obj("bonus_no", b.no, "amt", Seed.RULES[Seed.RULES.length - 1][2], "min", Seed.RULES[0][0], "max", Seed.RULES[Seed.RULES.length - 1][1],
					"expire_date", b.expire.toString()));
		}
		return a;
	}

	private static double rule(double amount) {
		double amt = 0;
		for (double[] x : Seed.RULES) {
			amt = amount >= x[0] && amount < x[1] ? x[2] : amt;
		}
		return amt;
	}

	/** 地址 JSON 的经纬度离 at {lng, lat} 一度以内 */
	private static boolean near(String address, double[] at) {
		try {
			JSONObject a = JSON.parseObject(address);
			return Math.abs(a.getDoubleValue("longitude") - at[0]) < 1 && Math.abs(a.getDoubleValue("latitude") - at[1]) < 1;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Shop myShop(User u, Map<String, String> p) {
		for (Shop x : shops) {
			if (x.token.equals(param(p, "shop_token")) && u.mobile.equals(x.ownerMobile)) {
				return x;
			}
		}
		throw new Fail("E30001", "商户信息无效");
	}

	private void sums(JSONObject r, Shop shop, boolean counts) {
		double[] v = new double[4];
		for (Order o : orders) {
			if (o.shop == shop) {
				boolean day = o.time.toLocalDate().equals(today());
				v[0] += day ? (counts ? 1 : o.amount) : 0;
				v[1] += counts ? 1 : o.amount;
				v[2] += day ? o.discount : 0;
				v[3] += o.discount;
			}
		}
		if (counts) {
			put(r, "today_amount", (int) v[0], "total_amount", (int) v[1]);
		} else {
			put(r, "today_amount", money(v[0]), "total_amount", money(v[1]), "today_discount", money(v[2]),
					"total_discount", money(v[3]));
		}
	}

	/** 分页: id < last_id, 倒序, 每页20条 */
	private List<Order> page(JSONObject r, Map<String, String> p, Shop shop, User u) {
		int last = (int) num(param(p, "last_id"));
		List<Order> list = new ArrayList<Order>();
		boolean more = false;
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			if (o.id < last && (shop == null || o.shop == shop) && (u == null || o.customer == u)) {
				more = list.size() == 20;
				if (more) {
					break;
				}
				list.add(o);
			}
		}
		r.put("z_last_id", more ? String.valueOf(list.get(19).id) : "0");
		return list;
	}

	private User me(Map<String, String> p) {
		User u = users.get(p.get("u_id"));
		if (u == null || u.token == null || !u.token.equals(p.get("u_token"))) {
			throw new Fail("E00001", "登录已失效，请重新登录");
		}
		return u;
	}

	private Trans own(Map<String, String> p) {
		User u = me(p);
		Trans t = trans.get(param(p, "trans_no"));
		if (t == null || t.user != u) {
			throw new Fail("E20002", "订单不存在");
		}
		return t;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private User byCustNo(String custNo) {
		for (User u : users.values()) {
			if (u.custNo.equals(custNo)) {
				return u;
			}
		}
		return null;
	}

	private void captcha(String mobile, String type, String code) {
		if (code.length() == 0 || !code.equals(captchas.get(mobile + "/" + type))) {
			throw new Fail("E10001", "验证码错误");
		}
		captchas.remove(mobile + "/" + type);
	}

	private String bounce(User u, String purpose) {
		String b = hex(16);
		bounces.put(b, u.id + "/" + purpose);
		return b;
	}

	private void useBounce(User u, String purpose, String b) {
		if (!(u.id + "/" + purpose).equals(bounces.get(b))) {
			throw new Fail("E10004", "操作已失效，请重新验证");
		}
	}

	private static void checkPwd(User u, String pwd) {
		if (u.tradePwd == null || !u.tradePwd.equals(pwd)) {
			throw new Fail("E10002", "交易密码错误");
		}
	}

	private static String newPwd(String pwd) {
		if (pwd == null || !pwd.matches("\\d{6}")) {
			throw new Fail("E10002", "交易密码必须为六位数字");
		}
		return pwd;
	}

	/** 解码 EncryptUtil.toURLEncoded: 反转 → URL解码 → Base64 */
	static String dec(String s) {
		try {
			String b = URLDecoder.decode(new StringBuilder(s).reverse().toString(), "UTF-8");
			return s.length() == 0 ? null : new String(Base64.getMimeDecoder().decode(b), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private void message(User u, String title, String content) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.user = u;
		m.title = title;
		m.content = content;
		m.date = now().format(DT);
		messages.add(m);
	}

	LocalDateTime now() {
		return LocalDateTime.now().plusDays(shift);
	}

	LocalDate today() {
		return now().toLocalDate();
	}

	String hex(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) {
			b.append(Integer.toHexString(random.nextInt(16)));
		}
		return b.toString();
	}

	private static String param(Map<String, String> p, String k) {
		String v = p.get("z_" + k);
		return v == null ? "" : v;
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new Fail("E00002", "参数错误");
		}
	}

	static BigDecimal money(double v) {
		return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	private static String last4(String s) {
		return s.substring(s.length() - 4);
	}

	private static String maskCard(String s) {
		return s.substring(0, 6) + "******" + last4(s);
	}

	private static String maskMobile(String s) {
		return s.substring(0, 3) + "****" + last4(s);
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** z_ 前缀的响应字段 */
	private static void put(JSONObject r, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			r.put("z_" + kv[i], kv[i + 1]);
		}
	}

	private static void log(String s) {
		System.out.println("[standin] " + s);
	}
}
