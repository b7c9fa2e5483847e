package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in server's data, in memory: users with their profile and book room, codes, tokens, images. */
public class Store {

    public static class User {
        public final String id;
        public final String phone;
        String passwordHash;
        String salt;
        public String token;
        public String name;
        public String headImg;
        public Integer sex;
        public Long birthday;
        public String greeting;
        public double money;
        public double deposit;
        public int integral;
        public String roomName;
        public String roomDesc;
        public String roomAddress;
        public String roomImg;
        public Double longitude;
        public Double latitude;

        User(String id, String phone) {
            this.id = id;
            this.phone = phone;
        }

        /** The user's profile as Person/Account read it (room fields included). */
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put("id", id).put("userPhone", phone).put("userName", name)
                    .put("headImg", headImg).put("sex", sex).put("brithTime", birthday).put("greeting", greeting)
                    .put("money", money).put("deposit", deposit).put("integral", integral).put("userStatus", 1)
                    .put("bookHomeName", roomName).put("bookHomeDesc", roomDesc).put("bookHomeAddress", roomAddress)
                    .put("bookHomeImg", roomImg).put("longitude", longitude).put("latitude", latitude);
        }
    }

    /** The newest version of the app that the server offers, and where it is downloaded. */
    public String latestVersion = "2.0.1";
    public String downloadPath = "http://www.server.example:80/download/app.apk";

    private final SecureRandom random = new SecureRandom();
    private int sequence;
    public final Map<String, User> users = new LinkedHashMap<>();
    /** The last verification code sent to each phone, as the SMS gateway would deliver it. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Uploaded images by the path the server hands out (relative to the image host). */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public synchronized String nextId() {
        return String.valueOf(++sequence);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        for (User user : users.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    public User addUser(String phone, String credential) {
        User user = new User(nextId(), phone);
        user.name = phone;
        setPassword(user, credential);
        users.put(user.id, user);
        return user;
    }

    public void setPassword(User user, String credential) {
        user.salt = UUID.randomUUID().toString();
        user.passwordHash = hash(user.salt, credential);
    }

    public boolean checkPassword(User user, String credential) {
        return credential != null && user.passwordHash.equals(hash(user.salt, credential));
    }

    /** A new session token for the user; the old one stops working. */
    public String signIn(User user) {
        user.token = UUID.randomUUID().toString().replace("-", "");
        return user.token;
    }

    /** A new random six-digit code for the phone, printed as the SMS gateway would send it. */
    public String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[stub server] SMS to " + phone + ": verification code " + code);
        return code;
    }

    /** Whether the code is the one last sent to the phone; a matching code is used up. */
    public boolean useCode(String phone, String code) {
        return code != null && codes.remove(phone, code);
    }

    /** Stores an uploaded image and returns its path on the image host. */
    public String saveImage(byte[] bytes) {
        String path = "/img/" + nextId() + ".jpg";
        images.put(path, bytes);
        return path;
    }

    private static String hash(String salt, String credential) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + credential).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the latest version must be installed (getVersion's isMustUpdate). */
    public boolean mustUpdate;
    /** Other files the server serves by their path: its own pages and the app's download. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Feedback as sent: the user's id, the contact, the content. */
    public final java.util.List<String[]> feedback = new java.util.ArrayList<>();
}
