// Stand-in for the company's server: users, SMS codes and tokens, kept in memory.
package redserver;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

final class Accounts {
    /** One account; type "local" is keyed by phone, "enterprise" by company code and login name. */
    static final class User {
        String id, type, phone, companyCode, loginName, name, state, password;

        String key() {
            return type.equals("local") ? "local:" + phone : "enterprise:" + companyCode + ":" + loginName;
        }
    }

    /** An access or refresh token. */
    record Token(String value, User user, String clientId, boolean refresh, long exp) {
    }

    private static final class Code {
        String value, purpose;
        long exp;
        boolean used;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private int nextId = 10001;
    volatile int accessSeconds, refreshSeconds, codeSeconds;

    /** Entries as described in stubs/server/users.properties. */
    Accounts(Properties p) {
        for (String k : new TreeSet<>(p.stringPropertyNames())) {
            String[] v = (p.getProperty(k) + ",,").split(",", -1);
            String[] e = k.split("\\.", 3);
            boolean ent = e.length == 3 && e[0].equals("enterprise");
            add(ent ? "enterprise" : "local", ent ? null : k, ent ? e[1] : null, ent ? e[2] : k, v[0].trim(), v[1].trim(), v[2].trim());
        }
    }

    private User add(String type, String phone, String company, String login, String password, String name, String state) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.type = type;
        u.phone = phone;
        u.companyCode = company;
        u.loginName = login;
        u.password = password;
        u.name = name.isEmpty() ? "用户" + login.substring(Math.max(0, login.length() - 4)) : name;
        u.state = state;
        users.put(u.key(), u);
        return u;
    }

    /** "local:<phone>[:<area>]" or "enterprise:<code>:<name>" to a user key, else null. */
    static String keyOf(String username) {
        String[] p = username.split(":", -1);
        if (p[0].equals("local") && (p.length == 2 || p.length == 3)) return "local:" + p[1];
        if (p[0].equals("enterprise") && p.length == 3) return "enterprise:" + p[1] + ":" + p[2];
        return null;
    }

    synchronized User find(String key) {
        return key == null ? null : users.get(key);
    }

    synchronized User byPhone(String phone) {
        return users.get("local:" + phone);
    }

    synchronized boolean hasCompany(String code) {
        return users.values().stream().anyMatch(u -> code.equals(u.companyCode));
    }

    synchronized void register(String phone, String password) {
        User u = add("local", phone, null, phone, password, "", "");
        System.out.println("Registered user " + u.id + " for " + phone);
    }

    /** Sets a new password and drops the user's tokens. */
    synchronized void setPassword(User u, String password) {
        u.password = password;
        tokens.values().removeIf(t -> t.user() == u);
        System.out.println("Password changed for " + u.key());
    }

    synchronized void sendCode(String phone, String purpose) {
        Code c = new Code();
        c.value = String.format("%06d", random.nextInt(1_000_000));
        c.purpose = purpose;
        c.exp = System.currentTimeMillis() + codeSeconds * 1000L;
        codes.put(phone, c);
        System.out.println("SMS code for " + phone + ": " + c.value);
    }

    /** True once for the phone's latest code, if it matches, has that purpose and has not expired. */
    synchronized boolean useCode(String phone, String purpose, String code) {
        Code c = codes.get(phone);
        if (c == null || c.used || !c.value.equals(code) || !c.purpose.equals(purpose)) return false;
        c.used = true;
        return System.currentTimeMillis() < c.exp;
    }

    synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.value;
    }

    /** Issues an access token and a refresh token: {access, refresh}. */
    synchronized Token[] issue(User u, String clientId) {
        return new Token[]{token(u, clientId, false, accessSeconds), token(u, clientId, true, refreshSeconds)};
    }

    private Token token(User u, String clientId, boolean refresh, int seconds) {
        String value = String.format("%032x", new BigInteger(128, random));
        Token t = new Token(value, u, clientId, refresh, System.currentTimeMillis() + seconds * 1000L);
        tokens.put(value, t);
        return t;
    }

    /** A live access token, or null. */
    synchronized Token access(String value) {
        Token t = live(value);
        return t != null && !t.refresh() ? t : null;
    }

    /** Takes a live refresh token out (it is used once), or null. */
    synchronized Token takeRefresh(String value) {
        Token t = live(value);
        if (t == null || !t.refresh()) return null;
        tokens.remove(value);
        return t;
    }

    private Token live(String value) {
        Token t = tokens.get(value);
        if (t != null && t.exp() <= System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }
}
