/*
 * Stand-in for the app's backend server, which cannot be had: the small pages and files it
 * serves (pay gateway, invite and activity pages, agreements, images, contract PDFs).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class Pages {

	/** 1x1 PNG */
	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static String gateway(String transNo, String payNo, String amount, String card) {
		return html("确认支付", "<p>订单号：" + transNo + "</p><p>支付金额：" + amount + " 元</p><p>银行卡：" + card + "</p>"
				+ "<button onclick=\"pay()\">确认支付</button> "
				+ "<button onclick=\"window.GYJava.payFail('支付取消','您已取消本次支付')\">取消</button>"
				+ "<script>function pay(){var x=new XMLHttpRequest();x.open('POST','/pay/confirm');"
				+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
				+ "x.onload=function(){var r=JSON.parse(x.responseText);if(r.rtn_code=='S00000')"
				+ "window.GYJava.paySucc('" + transNo + "');else window.GYJava.payFail('支付失败',r.rtn_msg);};"
				+ "x.send('trans_no=" + transNo + "&pay_no=" + payNo + "');}</script>");
	}

	static String payFail(String msg) {
		return html("支付失败", "<p>" + msg + "</p><script>window.GYJava.payFail('支付失败','" + msg + "');</script>");
	}

	static String invite(String custNo) {
		return html("邀请好友", "<p>您的好友邀请您加入示例钱包</p><form method=\"post\" action=\"/wx/invite.html\">"
				+ "<input type=\"hidden\" name=\"cust_no\" value=\"" + custNo + "\">"
				+ "<input name=\"mobile\" placeholder=\"手机号\"> <button type=\"submit\">接受邀请</button></form>");
	}

	static String activity(String inviteUrl, String game) {
		String body = game == null ? "<p>邀请好友参加，赢取特权本金！</p>" : "<p>活动编号：" + game + "</p>";
		if (inviteUrl == null) {
			body += "<button onclick=\"window.GYJava.gotoLogin()\">登录参加</button>";
		} else {
			body += "<button onclick=\"window.GYJava.inviteNow('" + inviteUrl + "')\">立即邀请</button> "
					+ "<button onclick=\"window.GYJava.myGames()\">我的活动</button>";
		}
		return html("土豪请客", body);
	}

	/** A one-page PDF naming the document, transaction and amount. */
	static byte[] pdf(String doc, String transNo, String amount) {
		String text = "BT /F1 12 Tf 30 100 Td (Contract: " + doc + ") Tj 0 -20 Td (Transaction: " + transNo
				+ ") Tj 0 -20 Td (Amount: " + amount + ") Tj ET";
		String[] objs = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 150] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		int[] off = new int[objs.length];
		for (int i = 0; i < objs.length; i++) {
			off[i] = b.length();
			b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
		for (int o : off) {
			b.append(String.format("%010d 00000 n \n", o));
		}
		b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
				.append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
