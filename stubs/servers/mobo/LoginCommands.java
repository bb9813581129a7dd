/*
 * Part of the Mobo API stand-in server (the game's sign-in server, not rebuilt): the account commands
 * that vn.lanbevan.mobo.util.ApiClient sends. Every answer comes from what Store holds; the SMS that
 * would carry a PIN and the tracking the client reports (updateChannel, trackEvent, trackAppsflyer) are
 * printed on System.out. Access tokens are Base64 of {"is_first","user_id","n"}.
 */
package mobo;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LoginCommands {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static int tokens = 0;

    static void register(final MoboApiServer s) {
        final Store st = s.store;
        s.register("authorizeDevice", r -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.User u : new ArrayList<Store.User>(st.users.values())) {
                if (u.active && u.devices.contains(r.get("device_id"))) {
                    Map<String, Object> m = user(u, issue(st, u));
                    m.put("phone", u.phone);
                    m.put("is_active", u.active);
                    list.add(m);
                }
            }
            return list.isEmpty() ? MoboApiServer.reply("500011", "Thiết bị chưa có tài khoản", null)
                    : MoboApiServer.reply("500010", "OK", list);
        });
        s.register("getAccountTrial", r -> {
            List<Object> list = new ArrayList<Object>();
            for (Store.User u : st.users.values()) {
                if (u.phone != null && !u.phone.isEmpty() && u.devices.contains(r.get("device_id"))) {
                    list.add(map("temporary", u.phone, "mobo_id", u.id));
                }
            }
            return MoboApiServer.reply("500090", "OK", list);
        });
        s.register("registerQuickly", r -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) return MoboApiServer.reply("500021", "Số điện thoại không hợp lệ", null);
            Store.User u = st.byPhone(phone);
            if (u != null && u.active) {
                seen(u, r);
                return MoboApiServer.reply("100", "Số điện thoại đã có tài khoản", map("mobo_id", u.id, "fullname", u.fullname));
            }
            if (u == null) u = st.newUser(phone, null, "");
            seen(u, r);
            return MoboApiServer.reply("500020", "OK", map("mobo_id", u.id, "access_token", issue(st, u)));
        });
        s.register("registerGuest", r -> {
            Store.User guest = null;
            for (Store.User u : st.users.values()) {
                if (u.devices.contains(r.get("device_id"))) {
                    if (u.active && u.phone != null && !u.phone.isEmpty()) {
                        return MoboApiServer.reply("500024", "Thiết bị này đã có tài khoản " + u.id + ". Đăng nhập tài khoản này?",
                                map("mobo_id", u.id, "fullname", u.fullname, "phone", u.phone));
                    }
                    if (u.phone == null || u.phone.isEmpty()) guest = u;
                }
            }
            if (guest == null) guest = st.newUser("", null, "");
            seen(guest, r);
            return MoboApiServer.reply("500020", "OK", map("mobo_id", guest.id, "access_token", issue(st, guest), "fullname", guest.fullname, "phone", ""));
        });
        s.register("authorize", r -> {
            Store.User u = st.byPhone(r.get("phone"));
            String err = checkPassword(u, r.get("password"));
            if (err != null) return err;
            seen(u, r);
            return MoboApiServer.reply("500010", "OK", user(u, issue(st, u)));
        });
        s.register("authorizeServiceMap", r -> {
            Store.User u = st.byPhone(r.get("phone"));
            String err = checkPassword(u, r.get("password"));
            if (err != null) return err;
            Store.User guest = st.byToken(r.get("access_token"));
            if (guest != null && guest != u) {
                // The guest's game accounts and devices move into the phone's MoboID.
                List<Store.ServiceAccount> moved = st.serviceAccounts.remove(guest.id);
                if (moved != null) accounts(st, u).addAll(moved);
                u.devices.addAll(guest.devices);
                st.users.remove(guest.id);
            }
            seen(u, r);
            return MoboApiServer.reply("500010", "OK", user(u, issue(st, u)));
        });
        s.register("authorizeFacebook", r -> {
            String fb = facebookUser(r.get("fb_token"));
            if (fb == null || fb.isEmpty()) return MoboApiServer.reply("500015", "Đăng nhập Facebook không thành công", null);
            Store.User u = st.byFacebook(fb);
            if (u == null) return MoboApiServer.reply("500014", "Nhập số điện thoại để tạo tài khoản", null);
            seen(u, r);
            Map<String, Object> m = user(u, issue(st, u));
            m.put("phone", u.phone);
            m.put("is_active", u.active);
            return MoboApiServer.reply("500013", "OK", m);
        });
        s.register("registerFacebook", r -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) return MoboApiServer.reply("500018", "Số điện thoại không hợp lệ", null);
            Store.User u = st.byPhone(phone);
            if (u != null && u.facebookToken != null && !u.facebookToken.equals(facebookUser(r.get("fb_token")))) {
                return MoboApiServer.reply("500017", "Số điện thoại đã gắn với Facebook khác", map("mobo_id", u.id, "fullname", u.fullname));
            }
            if (u != null && u.active) {
                return MoboApiServer.reply("500016", "Số điện thoại đã có tài khoản", map("mobo_id", u.id, "fullname", u.fullname));
            }
            if (u == null) u = st.newUser(phone, null, "");
            u.facebookToken = facebookUser(r.get("fb_token"));
            seen(u, r);
            return MoboApiServer.reply("500019", "OK", user(u, issue(st, u)));
        });
        s.register("mapAccountFacebook", r -> {
            Store.User u = st.byPhone(r.get("phone"));
            String err = checkPassword(u, r.get("password"));
            if (err != null) return err;
            if (u.facebookToken != null && !u.facebookToken.equals(facebookUser(r.get("fb_token")))) {
                return MoboApiServer.reply("500121", "Tài khoản đã gắn với Facebook khác", null);
            }
            u.facebookToken = facebookUser(r.get("fb_token"));
            return MoboApiServer.reply("500120", "OK", null);
        });
        s.register("sendCodeForget", r -> {
            Store.User u = st.byPhone(r.get("phone"));
            if (u == null || !u.active) return MoboApiServer.reply("500033", "Số điện thoại chưa có tài khoản", null);
            return sendPin(st, u, u.phone);
        });
        s.register("forgotPassword", r -> {
            Store.User u = st.byPhone(r.get("phone"));
            if (u == null) return MoboApiServer.reply("500131", "Số điện thoại chưa có tài khoản", null);
            if (!pinOk(st, u, r.get("pin"), u.phone)) return MoboApiServer.reply("500132", "Mã PIN không đúng", null);
            if (!validPassword(r.get("new_password"))) return MoboApiServer.reply("500133", "Mật khẩu phải dài 6-25 ký tự", null);
            u.password = r.get("new_password");
            st.pins.remove(u.id);
            st.pinCount.remove(u.phone);
            seen(u, r);
            // CreateNewPasswordLayer logs in with the account data and token of the reply (ForgetPassword).
            return MoboApiServer.reply("500130", "Đổi mật khẩu thành công", user(u, issue(st, u)));
        });
        s.register("changePassword", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null || !u.id.equals(r.get("mobo_id"))) return MoboApiServer.reply("500134", "Phiên đăng nhập không hợp lệ", null);
            if (u.password == null || !u.password.equals(r.get("password"))) return MoboApiServer.reply("500135", "Mật khẩu cũ không đúng", null);
            if (!validPassword(r.get("new_password"))) return MoboApiServer.reply("500133", "Mật khẩu phải dài 6-25 ký tự", null);
            u.password = r.get("new_password");
            return MoboApiServer.reply("500130", "Đổi mật khẩu thành công", null);
        });
        s.register("checkPhoneService", r -> {
            String phone = r.get("phone");
            if (!validPhone(phone)) return MoboApiServer.reply("500063", "Số điện thoại không hợp lệ", null);
            Store.User u = st.byPhone(phone);
            if (u == null || !u.active) return MoboApiServer.reply("500061", "OK", null);
            // A MoboID that has never played here can take this game account in (map); else only a switch.
            return MoboApiServer.reply(u.devices.isEmpty() ? "500062" : "500060", "Số điện thoại đã được sử dụng",
                    map("mobo_id", u.id, "fullname", u.fullname));
        });
        s.register("checkPhone", r -> {
            Store.User u = st.byPhone(r.get("phone"));
            boolean used = u != null && u.active;
            if (used) {
                return MoboApiServer.reply("500060", "Số điện thoại đã được sử dụng", map("mobo_id", u.id, "fullname", u.fullname));
            }
            // The account tab opens the activation screen on this answer, which says the PIN was sent.
            if (u != null) sendPin(st, u, u.phone);
            return MoboApiServer.reply("500061", "OK", null);
        });
        s.register("sendCodeActive", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null) return MoboApiServer.reply("500034", "Phiên đăng nhập không hợp lệ", null);
            if (!validPhone(r.get("phone"))) return MoboApiServer.reply("500035", "Số điện thoại không hợp lệ", null);
            Store.User owner = st.byPhone(r.get("phone"));
            if (owner != null && owner != u && owner.active) return MoboApiServer.reply("500031", "Số điện thoại đã được kích hoạt cho tài khoản khác", null);
            return sendPin(st, u, r.get("phone"));
        });
        s.register("activeAccount", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null || !u.id.equals(r.get("mobo_id"))) return MoboApiServer.reply("500071", "Phiên đăng nhập không hợp lệ", null);
            String phone = st.pinPhones.get(u.id);
            if (!pinOk(st, u, r.get("pin"), phone)) return MoboApiServer.reply("500072", "Mã PIN không đúng", null);
            if (!validPassword(r.get("password"))) return MoboApiServer.reply("500073", "Mật khẩu phải dài 6-25 ký tự", null);
            u.phone = phone;
            u.password = r.get("password");
            u.active = true;
            st.pins.remove(u.id);
            st.pinCount.remove(phone);
            return MoboApiServer.reply("500070", "Kích hoạt thành công", map("mobo_id", u.id));
        });
        s.register("getAccounts", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null) return MoboApiServer.reply("500201", "Phiên đăng nhập không hợp lệ", null);
            List<Object> list = new ArrayList<Object>();
            for (Store.ServiceAccount a : accounts(st, u)) {
                Map<String, Object> m = map("mobo_id", u.id, "mobo_service_id", a.serviceId, "token_login", a.tokenLogin, "fullname", a.name);
                m.put("is_current", a.serviceId.equals(st.currentService.get(u.id)));
                list.add(m);
            }
            return MoboApiServer.reply("500200", "OK", list);
        });
        s.register("addAccount", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null) return MoboApiServer.reply("500211", "Phiên đăng nhập không hợp lệ", null);
            String name = r.get("fullname") == null ? "" : r.get("fullname").trim();
            if (name.isEmpty()) return MoboApiServer.reply("500212", "Tên tài khoản trống", null);
            for (Store.ServiceAccount a : accounts(st, u)) {
                if (name.equals(a.name)) return MoboApiServer.reply("500213", "Tên tài khoản đã có", null);
            }
            newAccount(st, u, name);
            return MoboApiServer.reply("500210", "OK", null);
        });
        s.register("authorizeService", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u != null && u.id.equals(r.get("mobo_id"))) {
                for (Store.ServiceAccount a : accounts(st, u)) {
                    if (a.serviceId.equals(r.get("mobo_service_id")) && a.tokenLogin.equals(r.get("token_login"))) {
                        st.currentService.put(u.id, a.serviceId);
                        return MoboApiServer.reply("500010", "OK", user(u, issue(st, u)));
                    }
                }
            }
            return MoboApiServer.reply("500011", "Tài khoản không hợp lệ", null);
        });
        s.register("logout", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null) return MoboApiServer.reply("500051", "Phiên đăng nhập không hợp lệ", null);
            u.accessToken = null;
            return MoboApiServer.reply("500050", "OK", null);
        });
        s.register("updateChannel", r -> track(st, r, "updateChannel", "500230", r.get("channel_id") + " " + r.get("ref_code")));
        s.register("trackAppsflyer", r -> track(st, r, "trackAppsflyer", "500220", r.get("af_uid")));
        s.register("trackEvent", r -> track(st, r, "trackEvent", "1", r.get("code")));
        s.register("getLink", r -> {
            Store.User u = st.byToken(r.get("access_token"));
            if (u == null) return MoboApiServer.reply("500241", "Phiên đăng nhập không hợp lệ", null);
            return MoboApiServer.reply("500240", "OK", map("link", "http://127.0.0.1:" + MoboApiServer.PORT + "/event?user_id=" + u.id));
        });
        s.register("getSdkSettings", r -> {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("options", new LinkedHashMap<String, Boolean>(st.settings));
            m.put("is_multi", st.isMulti());
            return MoboApiServer.reply("1", "OK", m);
        });
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> user(Store.User u, String token) {
        return map("access_token", token, "mobo_id", u.id, "fullname", u.fullname);
    }

    /** The Facebook user a token belongs to (as Facebook would tell): the stand-in's token minus its session part. */
    private static String facebookUser(String fbToken) {
        return fbToken == null || fbToken.lastIndexOf('.') < 0 ? fbToken : fbToken.substring(0, fbToken.lastIndexOf('.'));
    }

    private static boolean validPhone(String p) {
        return p != null && p.matches("[0-9]{10,12}");
    }

    private static boolean validPassword(String p) {
        return p != null && p.length() >= 6 && p.length() <= 25;
    }

    private static String checkPassword(Store.User u, String password) {
        if (u == null || !u.active) return MoboApiServer.reply("500012", "Tài khoản không tồn tại", null);
        if (u.password == null || !u.password.equals(password)) return MoboApiServer.reply("500011", "Mật khẩu không đúng", null);
        return null;
    }

    private static void seen(Store.User u, MoboApiServer.Request r) {
        String device = r.get("device_id");
        if (device != null && !u.devices.contains(device)) u.devices.add(device);
    }

    private static List<Store.ServiceAccount> accounts(Store st, Store.User u) {
        List<Store.ServiceAccount> l = st.serviceAccounts.get(u.id);
        if (l == null) st.serviceAccounts.put(u.id, l = new ArrayList<Store.ServiceAccount>());
        return l;
    }

    private static void newAccount(Store st, Store.User u, String name) {
        Store.ServiceAccount a = new Store.ServiceAccount();
        a.serviceId = String.valueOf(st.nextService++);
        a.name = name;
        a.tokenLogin = Long.toHexString(RANDOM.nextLong());
        accounts(st, u).add(a);
        if (!st.currentService.containsKey(u.id)) st.currentService.put(u.id, a.serviceId);
    }

    /** A new token for the user; is_first is true on the login that opens the MoboID's first game account. */
    private static synchronized String issue(Store st, Store.User u) {
        boolean first = accounts(st, u).isEmpty();
        if (first) newAccount(st, u, u.fullname == null || u.fullname.isEmpty() ? u.id : u.fullname);
        String json = MoboApiServer.GSON.toJson(map("is_first", first, "user_id", u.id, "n", ++tokens));
        u.accessToken = Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return u.accessToken;
    }

    /** PIN by SMS (printed); after three for one phone the user is asked to send an SMS himself. */
    private static String sendPin(Store st, Store.User u, String phone) {
        int n = st.pinCount.getOrDefault(phone, 0);
        if (n >= 3) {
            return MoboApiServer.reply("500032", "OK", map("phone", "8185", "content", "MOBO " + u.id,
                    "message", "Đã gửi quá số lần cho phép. Hãy soạn tin MOBO " + u.id + " gửi 8185"));
        }
        String pin = String.format("%04d", RANDOM.nextInt(10000));
        st.pinCount.put(phone, n + 1);
        st.pins.put(u.id, pin);
        st.pinPhones.put(u.id, phone);
        System.out.println("[SMS to " + phone + "] Mobo PIN: " + pin);
        return MoboApiServer.reply("500030", "Mã PIN đã được gửi tới " + phone, null);
    }

    private static boolean pinOk(Store st, Store.User u, String pin, String phone) {
        return pin != null && pin.equals(st.pins.get(u.id)) && phone != null && phone.equals(st.pinPhones.get(u.id));
    }

    private static String track(Store st, MoboApiServer.Request r, String what, String code, String value) {
        Store.User u = st.byToken(r.get("access_token"));
        if (u == null) return MoboApiServer.reply("-1", "Phiên đăng nhập không hợp lệ", null);
        st.tracked.add(what + " " + u.id + " " + value);
        System.out.println("[mobo] " + what + " " + u.id + " " + value);
        return MoboApiServer.reply(code, "OK", null);
    }
}
