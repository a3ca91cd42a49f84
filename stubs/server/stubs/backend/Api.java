/*
 * Stand-in for the app's backend server: the REST endpoints of network/ApiInterface and the
 * socket.io relaying, with all state in memory. Every application outcome is an HTTP 200 whose
 * body carries statusCode (200 ok, 602 e-mail not verified, 603 session missing or unknown,
 * 608 a pushed notification, 4xx-style codes for refusals) and message. Seed lists come from
 * seed.json beside this file.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.backend.BackendServer.Part;
import stubs.backend.BackendServer.Req;
import stubs.backend.BackendServer.Res;

public class Api {
    /** How the Api reaches the users' sockets. */
    public interface Push {
        boolean online(String userId);

        void emit(String userId, String event, JsonObject payload);
    }

    static final String SIGNING_KEY = "vmcare-stub-signing-key";
    static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    static final String[] PATIENT_FIELDS = {"profilepic", "personal.username.firstname", "personal.username.lastname",
            "personal.contactnumber", "personal.dob", "personal.gender", "personal.bloodGroup", "personal.martialstatus",
            "personal.height", "personal.weight", "personal.emergenyContact", "personal.address.streetaddress",
            "personal.address.city", "personal.address.state", "personal.address.country", "personal.address.pincode",
            "medical.allergies.isAllergies", "medical.currentMedications.isCurrentMedications",
            "medical.pastMedications.isPastMedications", "medical.chronicDiseases.isChronicDiseases",
            "medical.injuries.isInjuries", "medical.surgeries.isSurgeries", "lifestyle.smoking", "lifestyle.alcohol",
            "lifestyle.activityLevel", "lifestyle.footPreference", "lifestyle.occuption"};
    static final String[] DOCTOR_FIELDS = {"profilepic", "personal.username.firstname", "personal.username.lastname",
            "personal.contactnumber", "personal.gender", "personal.experience", "personal.degree",
            "personal.address.streetaddress", "personal.address.city", "personal.address.state",
            "personal.address.country", "personal.address.pincode", "practices.0.practiceName",
            "practices.0.phoneNumber", "practices.0.address.city", "practices.0.specialities", "practices.0.fees",
            "practices.0.avaliability", "verfication_documents.registrationProof",
            "verfication_documents.qulificationProof", "verfication_documents.idProof"};
    static final String[] DOCUMENTS = {"registrationProof", "qulificationProof", "idProof"};

    static class User {
        String id, type, email, salt, passwordHash, verifyToken;
        boolean verified;
        JsonObject profile = new JsonObject();
    }

    static class Appointment {
        int id;
        String doctorId, patientId, practiceId, appoDate, slotTime, appointmentDate, specialitie, status, comment = "";
        JsonObject fee;
    }

    static class Payment {
        int appointmentId;
        String patientId, doctorId, practiceName, paymentAt, stripeToken;
        JsonObject fee;
    }

    static class Stored {
        final String type;
        final byte[] bytes;

        Stored(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final String base;
    final Push push;
    final JsonArray specialities, commonSpecialities, consultationTypes;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<Integer, Appointment> appointments = new LinkedHashMap<>();
    final List<Payment> payments = new ArrayList<>();
    final Map<String, JsonObject> emrs = new LinkedHashMap<>();
    final Map<String, JsonObject> notices = new LinkedHashMap<>();
    final Map<String, String> noticeOwner = new LinkedHashMap<>();
    final Map<String, Stored> files = new LinkedHashMap<>();
    /** Mails the server "sent", each {to, subject, body}; also printed. */
    final List<String[]> outbox = java.util.Collections.synchronizedList(new ArrayList<String[]>());
    private final SecureRandom random = new SecureRandom();
    private int seq;
    private int appointmentSeq = 1000;

    Api(String base, Push push) {
        this.base = base;
        this.push = push;
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        specialities = seed.getAsJsonArray("specialities");
        commonSpecialities = seed.getAsJsonArray("commonSpecialities");
        consultationTypes = seed.getAsJsonArray("consultationTypes");
    }

    // ---------------------------------------------------------------- routing

    Res handle(Req r) {
        List<String> a;
        if ((a = route(r, "POST", "api/users/register")) != null) return Res.json(register(body(r)));
        if ((a = route(r, "POST", "api/users/login")) != null) return Res.json(login(body(r)));
        if ((a = route(r, "POST", "api/forgotpassword")) != null) return Res.json(forgotPassword(body(r)));
        if ((a = route(r, "GET", "api/users/verfication/resend_verification_link")) != null) return Res.json(resendLink(r.query("email")));
        if ((a = route(r, "GET", "api/users/verify/*")) != null) return verify(a.get(0));
        if ((a = route(r, "GET", "api/specialities")) != null) return Res.json(reply(200, "Specialities", specialities));
        if ((a = route(r, "GET", "api/specialities/commonSpecialities")) != null) return Res.json(reply(200, "Common specialities", commonSpecialities()));
        if ((a = route(r, "GET", "api/consultency-types")) != null) return Res.json(reply(200, "Consultation types", consultationTypes));
        if ((a = route(r, "GET", "api/find-doctor/findBycity-specialitie/*/*")) != null) return Res.json(findDoctors(a.get(0), a.get(1)));
        if ((a = route(r, "GET", "api/appointment/slots/*/*/*/*/*")) != null) return Res.json(slots(a.get(0), a.get(1), a.get(2), a.get(3)));
        if ((a = route(r, "GET", "files/*")) != null) return file(files.get(a.get(0)));
        if ((a = route(r, "GET", "icons/*")) != null) return icon(a.get(0));
        if (r.path.length < 1 || !r.path[0].equals("api")) return Res.text(404, "Not found");

        JsonObject out;
        User me = r.auth == null ? null : users.get(tokens.get(r.auth.replaceFirst("^Bearer ", "")));
        if (me == null) {
            out = route(r, null, "api/**") != null ? reply(603, "Your session has ended, please sign in again") : null;
        } else if ((a = route(r, "GET", "api/users/profile/*")) != null) {
            out = own(me, a.get(0)) ? reply(200, "Profile", profileOf(me)) : forbidden();
        } else if ((a = route(r, "POST", "api/users/profile/*")) != null) {
            out = own(me, a.get(0)) ? saveProfile(me, r) : forbidden();
        } else if ((a = route(r, "POST", "api/appointment/book")) != null) {
            out = book(me, body(r));
        } else if ((a = route(r, "POST", "api/appointment/confirmed")) != null) {
            out = changeStatus(me, body(r), "Confirmed");
        } else if ((a = route(r, "POST", "api/appointment/cancel")) != null) {
            out = changeStatus(me, body(r), "cancel");
        } else if ((a = route(r, "POST", "api/appointment/close")) != null) {
            out = changeStatus(me, body(r), "close");
        } else if ((a = route(r, "GET", "api/appointment/history/patient/*/*/*/?")) != null) {
            out = own(me, a.get(0)) ? history(me, a.get(1), a.get(2), a.get(3), false) : forbidden();
        } else if ((a = route(r, "GET", "api/appointment/history/doctor/*/*/*/?")) != null) {
            out = own(me, a.get(0)) ? history(me, a.get(1), a.get(2), a.get(3), true) : forbidden();
        } else if ((a = route(r, "GET", "api/appointment/patient-list-bydoctor/*")) != null) {
            out = own(me, a.get(0)) ? patientList(me) : forbidden();
        } else if ((a = route(r, "GET", "api/appointment/paymenthistory/patient/*/*/*")) != null) {
            out = own(me, a.get(0)) ? paymentHistory(me, a.get(1), a.get(2)) : forbidden();
        } else if ((a = route(r, "POST", "api/emr-uploads/*")) != null) {
            out = own(me, a.get(0)) ? uploadEmr(me, r.part("emrfile", true)) : forbidden();
        } else if ((a = route(r, "GET", "api/emr-uploads/*")) != null) {
            out = own(me, a.get(0)) ? reply(200, "Documents", listOf(me.id, emrs, "owner")) : forbidden();
        } else if ((a = route(r, "DELETE", "api/emr-uploads/*")) != null) {
            out = deleteEmr(me, a.get(0));
        } else if ((a = route(r, "POST", "api/notifications/unread")) != null) {
            out = notices(me, body(r), false);
        } else if ((a = route(r, "POST", "api/notifications/clearAll")) != null) {
            out = notices(me, body(r), true);
        } else if ((a = route(r, "GET", "api/notifications/*")) != null) {
            out = notification(me, a.get(0));
        } else if ((a = route(r, "POST", "api/galrinex/signer")) != null) {
            out = sign(me, body(r));
        } else {
            out = null;
        }
        return out == null ? Res.text(404, "Not found") : Res.json(out);
    }

    /**
     * Matches method and path; "*" takes a non-empty segment, "?" any segment, "**" the rest.
     * One trailing empty segment (a path ending in "/") is ignored. Returns the taken segments.
     */
    static List<String> route(Req r, String method, String pattern) {
        if (method != null && !method.equals(r.method)) return null;
        String[] p = pattern.split("/");
        String[] s = r.path;
        int n = s.length == p.length + 1 && s[s.length - 1].isEmpty() ? p.length : s.length;
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("**")) return taken;
            if (i >= n) return null;
            if (p[i].equals("?") || (p[i].equals("*") && !s[i].isEmpty())) taken.add(s[i]);
            else if (!p[i].equals(s[i])) return null;
        }
        return n == p.length ? taken : null;
    }

    // ---------------------------------------------------------------- accounts

    JsonObject register(JsonObject in) {
        String type = str(in, "usertype").isEmpty() ? str(in, "userType") : str(in, "usertype");
        String email = str(in, "email").trim().toLowerCase(Locale.ROOT);
        type = type.trim().equalsIgnoreCase("doctor") ? "Doctor" : type.trim().equalsIgnoreCase("patient") ? "Patient"
                : type.trim().equalsIgnoreCase("hospital") ? "Hospital" : null;
        if (type == null) return reply(400, "Unknown user type");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(400, "Please enter a valid e-mail address");
        if (str(in, "password").isEmpty()) return reply(400, "Please enter a password");
        if (userByEmail(email) != null) return reply(409, "An account with this e-mail address already exists");

        User u = new User();
        u.id = "user" + (++seq);
        u.type = type;
        u.email = email;
        setPassword(u, str(in, "password"));
        u.verifyToken = token();
        JsonObject personal = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().matches("usertype|userType|email|password|phonenumber|occuption|occupation")) {
                personal.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        personal.addProperty("contactnumber", str(in, "phonenumber"));
        if (!personal.has("username")) {
            // the hospital form has a name of its own instead of a person's name
            String name = "";
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (name.isEmpty() && e.getKey().toLowerCase(Locale.ROOT).contains("name")) name = str(in, e.getKey());
            }
            JsonObject username = new JsonObject();
            username.addProperty("firstname", name);
            username.addProperty("lastname", "");
            personal.add("username", username);
        }
        u.profile.add("personal", personal);
        if (type.equals("Patient")) {
            u.profile.add("medical", new JsonObject());
            JsonObject lifestyle = new JsonObject();
            lifestyle.addProperty("occuption", str(in, "occuption").isEmpty() ? str(in, "occupation") : str(in, "occuption"));
            u.profile.add("lifestyle", lifestyle);
        } else {
            u.profile.add("practices", new JsonArray());
            u.profile.add("verfication_documents", new JsonObject());
        }
        users.put(u.id, u);
        sendVerification(u);
        return reply(200, "Registered successfully. Please verify your e-mail address with the link sent to " + email);
    }

    JsonObject login(JsonObject in) {
        User u = userByEmail(str(in, "email"));
        if (u == null || !u.passwordHash.equals(hash(u.salt, str(in, "password")))) {
            return reply(401, "Invalid e-mail address or password");
        }
        if (!u.verified) return reply(602, "Please verify your e-mail address before signing in");
        String token = token();
        tokens.put(token, u.id);
        JsonObject data = new JsonObject();
        data.addProperty("userID", u.id);
        data.addProperty("JWT", token);
        data.addProperty("userType", u.type);
        data.addProperty("useremail", u.email);
        data.add("username", name(u));
        data.addProperty("profilepic", picture(u));
        data.addProperty("profilestatus", profileStatus(u));
        data.addProperty("userPhoneNumber", str(personal(u), "contactnumber"));
        return reply(200, "Signed in successfully", data);
    }

    JsonObject forgotPassword(JsonObject in) {
        User u = userByEmail(str(in, "email"));
        if (u == null) return reply(404, "No account found with this e-mail address");
        String password = token().substring(0, 10);
        setPassword(u, password);
        mail(u.email, "Your new password", "Your VMCare password has been reset. Sign in with: " + password);
        return reply(200, "A new password has been sent to " + u.email);
    }

    JsonObject resendLink(String email) {
        User u = email == null ? null : userByEmail(email);
        if (u == null) return reply(404, "No account found with this e-mail address");
        if (u.verified) return reply(200, "Your e-mail address is already verified");
        sendVerification(u);
        return reply(200, "A verification link has been sent to " + u.email);
    }

    Res verify(String token) {
        for (User u : users.values()) {
            if (token.equals(u.verifyToken)) {
                u.verified = true;
                return new Res(200, "text/html; charset=utf-8",
                        "<html><body><p>Your e-mail address is verified. You can sign in now.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            }
        }
        return Res.text(404, "This verification link is not valid");
    }

    void sendVerification(User u) {
        mail(u.email, "Verify your e-mail address",
                "Welcome to VMCare. Open this link to verify your e-mail address: " + base + "api/users/verify/" + u.verifyToken);
    }

    void mail(String to, String subject, String body) {
        outbox.add(new String[]{to, subject, body});
        System.out.println("[mail to " + to + "] " + subject + ": " + body);
    }

    // ---------------------------------------------------------------- profiles

    JsonObject profileOf(User u) {
        JsonObject data = u.profile.deepCopy();
        data.addProperty("profilepic", picture(u));
        return data;
    }

    JsonObject saveProfile(User u, Req r) {
        Part part = r.part("data", false);
        if (part == null) return reply(400, "Profile data is missing");
        JsonObject in = JsonParser.parseString(new String(part.bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        String[] sections = u.type.equals("Patient") ? new String[]{"personal", "medical", "lifestyle"} : new String[]{"personal", "practices"};
        for (String section : sections) {
            if (in.has(section) && !in.get(section).isJsonNull()) {
                JsonElement value = in.get(section).deepCopy();
                if (section.equals("practices")) {
                    // the app never sends practice ids: practice i keeps the id it had
                    JsonArray old = u.profile.getAsJsonArray("practices");
                    for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                        value.getAsJsonArray().get(i).getAsJsonObject().addProperty("_id",
                                i < old.size() ? str(old.get(i).getAsJsonObject(), "_id") : "practice" + (++seq));
                    }
                }
                u.profile.add(section, value);
            }
        }
        Part picture = r.part("profilepic", true);
        if (picture != null) u.profile.addProperty("profilepic", store(picture));
        if (!u.type.equals("Patient")) {
            for (String document : DOCUMENTS) {
                Part file = r.part(document, true);
                if (file != null) u.profile.getAsJsonObject("verfication_documents").addProperty(document, store(file));
            }
        }
        return reply(200, "Profile updated successfully");
    }

    int profileStatus(User u) {
        String[] fields = u.type.equals("Patient") ? PATIENT_FIELDS : DOCTOR_FIELDS;
        int filled = 0;
        for (String field : fields) {
            JsonElement e = u.profile;
            for (String key : field.split("\\.")) {
                if (e == null || e.isJsonNull()) break;
                e = e.isJsonArray() ? (e.getAsJsonArray().size() > Integer.parseInt(key) ? e.getAsJsonArray().get(Integer.parseInt(key)) : null)
                        : e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
            }
            if (e != null && (e.isJsonPrimitive() ? !e.getAsString().trim().isEmpty()
                    : e.isJsonArray() ? e.getAsJsonArray().size() > 0 : e.isJsonObject() && e.getAsJsonObject().size() > 0)) {
                filled++;
            }
        }
        return filled * 100 / fields.length;
    }

    String store(Part part) {
        String name = "file" + (++seq) + "-" + (part.filename == null ? "upload" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, new Stored(part.contentType == null ? "application/octet-stream" : part.contentType, part.bytes));
        return base + "files/" + name;
    }

    Res file(Stored f) {
        return f == null ? Res.text(404, "Not found") : new Res(200, f.type, f.bytes);
    }

    Res icon(String name) {
        try (InputStream in = resource("icons/" + name)) {
            if (in == null) return Res.text(404, "Not found");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new Res(200, "image/png", out.toByteArray());
        } catch (java.io.IOException e) {
            return Res.text(404, "Not found");
        }
    }

    // ---------------------------------------------------------------- lookups, search, slots

    JsonArray commonSpecialities() {
        JsonArray out = new JsonArray();
        for (JsonElement e : commonSpecialities) {
            JsonObject row = new JsonObject();
            row.addProperty("label", str(e.getAsJsonObject(), "label"));
            row.addProperty("iconUrl", base + "icons/" + str(e.getAsJsonObject(), "icon"));
            out.add(row);
        }
        return out;
    }

    JsonObject findDoctors(String city, String spec) {
        JsonArray rows = new JsonArray();
        for (User d : users.values()) {
            if (!d.type.equals("Doctor") || !d.verified) continue;
            for (JsonElement p : d.profile.getAsJsonArray("practices")) {
                JsonObject practice = p.getAsJsonObject();
                if (!str(obj(practice, "address"), "city").trim().equalsIgnoreCase(city.trim())) continue;
                for (JsonElement s : arr(practice, "specialities")) {
                    if (str(s.getAsJsonObject(), "value").trim().equalsIgnoreCase(spec.trim())
                            || str(s.getAsJsonObject(), "label").trim().equalsIgnoreCase(spec.trim())) {
                        rows.add(doctorRow(d, practice));
                        break;
                    }
                }
            }
        }
        return reply(200, rows.size() == 0 ? "No doctors found" : "Doctors", rows);
    }

    JsonObject doctorRow(User d, JsonObject practice) {
        JsonObject row = new JsonObject();
        row.addProperty("doctor_id", d.id);
        row.addProperty("practice_id", str(practice, "_id"));
        row.add("doctorname", name(d));
        row.addProperty("degree", str(personal(d), "degree"));
        row.addProperty("experience", str(personal(d), "experience"));
        row.addProperty("practiceName", str(practice, "practiceName"));
        row.addProperty("phoneNumber", str(practice, "phoneNumber"));
        row.add("specialities", arr(practice, "specialities").deepCopy());
        row.add("address", obj(practice, "address").deepCopy());
        row.addProperty("profilepic", picture(d));
        JsonArray fees = new JsonArray();
        for (JsonElement id : arr(practice, "fees")) {
            JsonObject type = consultationType(id.isJsonPrimitive() ? id.getAsString() : "");
            if (type != null) fees.add(type);
        }
        row.add("fee", fees);
        return row;
    }

    JsonObject slots(String date, String offset, String doctorId, String practiceId) {
        User d = users.get(doctorId);
        JsonObject practice = d == null ? null : practice(d, practiceId);
        if (practice == null) return reply(404, "Doctor not found");
        LocalDate day = date(date);
        if (day == null) return reply(400, "Invalid date");
        int minutes;
        try {
            minutes = Integer.parseInt(offset.trim());
        } catch (NumberFormatException e) {
            return reply(400, "Invalid time zone offset");
        }
        // the offset has JavaScript's sign: minutes from local time to UTC
        LocalDateTime clientNow = LocalDateTime.now(ZoneOffset.UTC).minusMinutes(minutes);
        JsonObject data = doctorRow(d, practice);
        data.addProperty("zoneabbr", "GMT" + ZoneOffset.ofTotalSeconds(-minutes * 60).getId().replace("Z", "+00:00"));
        JsonObject availability = null;
        for (JsonElement e : arr(practice, "avaliability")) {
            if (str(e.getAsJsonObject(), "value").trim().equalsIgnoreCase(DAYS[day.getDayOfWeek().getValue() - 1])) {
                availability = e.getAsJsonObject().deepCopy();
            }
        }
        if (availability != null) {
            JsonObject time = obj(availability, "time");
            for (String part : new String[]{"morning", "afternoon", "evening"}) {
                for (JsonElement e : arr(time, part)) {
                    JsonObject slot = e.getAsJsonObject();
                    LocalTime at = time(str(slot, "value"));
                    boolean past = day.isBefore(clientNow.toLocalDate())
                            || (day.equals(clientNow.toLocalDate()) && at != null && !at.isAfter(clientNow.toLocalTime()));
                    slot.addProperty("booked", past || slotTaken(doctorId, practiceId, day.toString(), str(slot, "value")));
                }
            }
        }
        data.add("avaliability", availability == null ? JsonNull.INSTANCE : availability);
        return reply(200, availability == null ? "No slots on this day" : "Slots", data);
    }

    boolean slotTaken(String doctorId, String practiceId, String day, String slotTime) {
        for (Appointment a : appointments.values()) {
            if (!a.status.equals("cancel") && a.doctorId.equals(doctorId) && a.practiceId.equals(practiceId)
                    && a.appoDate.equals(day) && a.slotTime.trim().equalsIgnoreCase(slotTime.trim())) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- appointments

    JsonObject book(User me, JsonObject in) {
        if (!me.id.equals(str(in, "patientId"))) return forbidden();
        User d = users.get(str(in, "doctorId"));
        if (d == null || !d.type.equals("Doctor")) return reply(404, "Doctor not found");
        JsonObject practice = practice(d, str(in, "practiceId"));
        if (practice == null) return reply(404, "Practice not found");
        JsonObject fee = consultationType(str(in, "fee"));
        if (fee == null) return reply(404, "Consultation type not found");
        LocalDate day = date(str(in, "appoDate"));
        if (day == null) return reply(400, "Invalid appointment date");
        String slot = str(in, "slotTime").trim();
        if (time(slot) == null) return reply(400, "Please choose a time slot");
        if (slotTaken(d.id, str(practice, "_id"), day.toString(), slot)) return reply(409, "This slot is already booked, please choose another one");
        if (!str(fee, "fees").trim().equals("0") && str(in, "stripeToken").trim().isEmpty()) {
            return reply(402, "Payment is required to book this consultation");
        }
        Appointment a = new Appointment();
        a.id = ++appointmentSeq;
        a.doctorId = d.id;
        a.patientId = me.id;
        a.practiceId = str(practice, "_id");
        a.appoDate = day.toString();
        a.slotTime = slot;
        // an ISO-8601 time the app sends is kept; else the slot's wall time in this machine's zone
        Instant at;
        try {
            at = java.time.OffsetDateTime.parse(str(in, "appointmentDate").trim()).toInstant();
        } catch (RuntimeException e) {
            at = day.atTime(time(slot)).atZone(java.time.ZoneId.systemDefault()).toInstant();
        }
        a.appointmentDate = iso(at);
        a.specialitie = str(in, "specialitieLabel").isEmpty() && arr(practice, "specialities").size() > 0
                ? str(arr(practice, "specialities").get(0).getAsJsonObject(), "label") : str(in, "specialitieLabel");
        a.fee = fee;
        a.status = "Open";
        appointments.put(a.id, a);
        Payment p = new Payment();
        p.appointmentId = a.id;
        p.patientId = me.id;
        p.doctorId = d.id;
        p.practiceName = str(practice, "practiceName");
        p.fee = fee;
        p.paymentAt = now();
        p.stripeToken = str(in, "stripeToken");
        payments.add(p);
        notify(d.id, me, fullName(me) + " booked a " + str(fee, "consType") + " on " + a.appoDate + " at " + a.slotTime);
        JsonObject data = new JsonObject();
        data.addProperty("appointmentId", String.valueOf(a.id));
        data.addProperty("status", a.status);
        data.addProperty("appointmentDate", a.appointmentDate);
        return reply(200, "Appointment booked successfully", data);
    }

    /** Confirm (the doctor, an open appointment), cancel (either party) or close (the doctor). */
    JsonObject changeStatus(User me, JsonObject in, String status) {
        Appointment a = appointment(str(in, "appointmentId"));
        if (a == null) return reply(404, "Appointment not found");
        boolean doctor = me.id.equals(a.doctorId);
        if (!doctor && !(status.equals("cancel") && me.id.equals(a.patientId))) return forbidden();
        if (a.status.equals("cancel") || a.status.equals("close")) return reply(409, "This appointment is already " + (a.status.equals("cancel") ? "cancelled" : "closed"));
        if (status.equals("Confirmed") && !a.status.equals("Open")) return reply(409, "Only an open appointment can be confirmed");
        a.status = status;
        if (!status.equals("Confirmed")) a.comment = str(in, "comment");
        String what = status.equals("Confirmed") ? "confirmed" : status.equals("cancel") ? "cancelled" : "closed";
        notify(doctor ? a.patientId : a.doctorId, me, fullName(me) + " " + what + " the appointment on " + a.appoDate + " at " + a.slotTime
                + (a.comment.isEmpty() || status.equals("Confirmed") ? "" : ": " + a.comment));
        return reply(200, "Appointment " + what + " successfully");
    }

    JsonObject history(User me, String from, String to, String status, boolean asDoctor) {
        LocalDate start = date(from), end = date(to);
        if (start == null || end == null) return reply(400, "Invalid date range");
        String wanted = status(status);
        JsonArray rows = new JsonArray();
        List<Appointment> list = new ArrayList<>(appointments.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            Appointment a = list.get(i);
            LocalDate day = LocalDate.parse(a.appoDate);
            if (!(asDoctor ? a.doctorId : a.patientId).equals(me.id) || day.isBefore(start) || day.isAfter(end)) continue;
            if (wanted != null && !wanted.equals(status(a.status))) continue;
            JsonObject row = appointmentRow(a);
            User other = users.get(asDoctor ? a.patientId : a.doctorId);
            row.addProperty("profilepic", picture(other));
            if (asDoctor) {
                row.addProperty("patient_id", other.id);
                row.add("patientName", name(other));
                row.add("patientPersonalInfo", personal(other).deepCopy());
                row.add("patientMedicalInfo", obj(other.profile, "medical").deepCopy());
                row.add("patientlifestyleInfo", obj(other.profile, "lifestyle").deepCopy());
            } else {
                JsonObject practice = practice(other, a.practiceId);
                row.addProperty("doctor_id", other.id);
                row.add("doctorName", name(other));
                row.addProperty("doctorDegree", str(personal(other), "degree"));
                row.addProperty("experience", str(personal(other), "experience"));
                row.addProperty("doctorContactnumber", str(personal(other), "contactnumber"));
                JsonObject p = new JsonObject();
                p.addProperty("practiceName", practice == null ? "" : str(practice, "practiceName"));
                p.add("address", practice == null ? new JsonObject() : obj(practice, "address").deepCopy());
                row.add("practice", p);
            }
            rows.add(row);
        }
        return reply(200, rows.size() == 0 ? "No appointments found" : "Appointments", rows);
    }

    JsonObject patientList(User me) {
        JsonArray rows = new JsonArray();
        for (Appointment a : appointments.values()) {
            if (!a.doctorId.equals(me.id) || !a.status.equals("Confirmed")) continue;
            User patient = users.get(a.patientId);
            JsonObject row = appointmentRow(a);
            row.addProperty("patient_id", patient.id);
            row.add("patientname", name(patient));
            row.addProperty("profilepic", picture(patient));
            rows.add(row);
        }
        return reply(200, rows.size() == 0 ? "No confirmed appointments" : "Patients", rows);
    }

    JsonObject appointmentRow(Appointment a) {
        JsonObject row = new JsonObject();
        row.addProperty("appointmentId", String.valueOf(a.id));
        row.addProperty("status", a.status);
        row.addProperty("appointmentDate", a.appointmentDate);
        row.addProperty("appoDate", a.appoDate);
        row.addProperty("slotTime", a.slotTime);
        row.addProperty("specialitie", a.specialitie);
        row.addProperty("comment", a.comment);
        row.add("fee", a.fee.deepCopy());
        return row;
    }

    JsonObject paymentHistory(User me, String from, String to) {
        LocalDate start = date(from), end = date(to);
        if (start == null || end == null) return reply(400, "Invalid date range");
        JsonArray rows = new JsonArray();
        for (int i = payments.size() - 1; i >= 0; i--) {
            Payment p = payments.get(i);
            LocalDate day = Instant.parse(p.paymentAt).atZone(ZoneOffset.UTC).toLocalDate();
            if (!p.patientId.equals(me.id) || day.isBefore(start) || day.isAfter(end)) continue;
            User d = users.get(p.doctorId);
            JsonObject row = new JsonObject();
            row.addProperty("appointmentId", String.valueOf(p.appointmentId));
            row.add("doctorName", name(d));
            row.addProperty("practice", p.practiceName);
            row.add("fee", p.fee.deepCopy());
            row.addProperty("paymentAt", p.paymentAt);
            row.addProperty("profilepic", picture(d));
            rows.add(row);
        }
        return reply(200, rows.size() == 0 ? "No payments found" : "Payments", rows);
    }

    // ---------------------------------------------------------------- documents, notifications, signer

    JsonObject uploadEmr(User me, Part file) {
        if (file == null) return reply(400, "No document received");
        JsonObject doc = new JsonObject();
        doc.addProperty("_id", "emr" + (++seq));
        doc.addProperty("originalname", file.filename);
        doc.addProperty("fileType", file.contentType == null ? "" : file.contentType);
        doc.addProperty("url", store(file));
        doc.addProperty("createdAt", now());
        doc.addProperty("owner", me.id);
        emrs.put(str(doc, "_id"), doc);
        return reply(200, "Document uploaded successfully", doc);
    }

    JsonObject deleteEmr(User me, String id) {
        JsonObject doc = emrs.get(id);
        if (doc == null) return reply(404, "Document not found");
        if (!str(doc, "owner").equals(me.id)) return forbidden();
        emrs.remove(id);
        files.remove(str(doc, "url").substring((base + "files/").length()));
        return reply(200, "Document deleted successfully");
    }

    /** Creates a notification for a user, from another user, and pushes it to the user's sockets. */
    void notify(String to, User from, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("_id", "notice" + (++seq));
        n.addProperty("read", false);
        n.addProperty("avatar", picture(from));
        n.addProperty("createdAt", now());
        n.addProperty("message", message);
        n.add("username", name(from));
        n.addProperty("owner", to);
        notices.put(str(n, "_id"), n);
        JsonObject push = new JsonObject();
        push.addProperty("statusCode", 608);
        push.addProperty("message", "notification");
        push.add("data", n.deepCopy());
        this.push.emit(to, "notification", push);
    }

    JsonObject notification(User me, String id) {
        if (users.containsKey(id)) {
            if (!id.equals(me.id)) return forbidden();
            JsonArray rows = listOf(me.id, notices, "owner");
            JsonArray newest = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) newest.add(rows.get(i));
            return reply(200, newest.size() == 0 ? "No notifications" : "Notifications", newest);
        }
        JsonObject n = notices.get(id);
        if (n == null) return reply(404, "Notification not found");
        if (!str(n, "owner").equals(me.id)) return forbidden();
        notices.remove(id);
        return reply(200, "Notification deleted");
    }

    /** Marks the listed notifications read, or deletes them. */
    JsonObject notices(User me, JsonObject in, boolean delete) {
        for (JsonElement id : arr(in, "identity")) {
            JsonObject n = id.isJsonPrimitive() ? notices.get(id.getAsString()) : null;
            if (n == null || !str(n, "owner").equals(me.id)) continue;
            if (delete) notices.remove(str(n, "_id"));
            else n.addProperty("read", true);
        }
        return reply(200, delete ? "Notifications cleared" : "Notifications marked as read");
    }

    JsonObject sign(User me, JsonObject in) {
        Appointment a = appointment(str(in, "appointmentId"));
        if (a == null) return reply(404, "Appointment not found");
        if (!me.id.equals(a.doctorId) && !me.id.equals(a.patientId)) return forbidden();
        if (!a.status.equals("Confirmed")) return reply(409, "This appointment is not confirmed");
        if (str(in, "galrinexToken").isEmpty()) return reply(400, "Nothing to sign");
        JsonObject out = reply(200, "Signed");
        out.addProperty("galrinexKey", sign(str(in, "galrinexToken")));
        return out;
    }

    static String sign(String token) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(token.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- socket.io "message"

    /** Relays calling, missedcall, rejectcall and busy between the two parties' sockets. */
    void socketMessage(String socketUser, Map<?, ?> in) {
        String status = String.valueOf(in.get("status")).trim();
        String callerId = in.get("callerid") == null ? "" : String.valueOf(in.get("callerid"));
        if (status.equalsIgnoreCase("rejectcall") || status.equalsIgnoreCase("busy")) {
            User me = socketUser == null ? null : users.get(socketUser);
            String who = me == null ? "The user" : fullName(me);
            push.emit(callerId, "message", reply(status.equalsIgnoreCase("busy") ? 409 : 410,
                    status.equalsIgnoreCase("busy") ? who + " is busy on another call" : who + " declined the call"));
            return;
        }
        User me = users.get(socketUser != null ? socketUser : callerId);
        Appointment a = appointment(in.get("appointmentId") == null ? "" : String.valueOf(in.get("appointmentId")));
        if (me == null) return;
        if (a == null || (!me.id.equals(a.doctorId) && !me.id.equals(a.patientId))) {
            push.emit(me.id, "message", reply(404, "Appointment not found"));
            return;
        }
        User other = users.get(me.id.equals(a.doctorId) ? a.patientId : a.doctorId);
        if (status.equalsIgnoreCase("calling")) {
            if (!push.online(other.id)) {
                push.emit(me.id, "message", reply(404, fullName(other) + " is not available"));
                return;
            }
            JsonObject call = reply(200, "pickcall");
            call.addProperty("callerid", me.id);
            call.addProperty("callType", str(a.fee, "consultencyId").toLowerCase(Locale.ROOT).contains("video") ? "video" : "audio");
            call.addProperty("avatar", picture(me));
            call.add("username", name(me));
            call.addProperty("appointmentId", a.id);
            push.emit(other.id, "message", call);
        } else if (status.equalsIgnoreCase("missedcall")) {
            notify(other.id, me, "Missed call from " + fullName(me));
            push.emit(other.id, "message", reply(408, "Missed call from " + fullName(me)));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject reply(int statusCode, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("statusCode", statusCode);
        out.addProperty("message", message);
        return out;
    }

    static JsonObject reply(int statusCode, String message, JsonElement data) {
        JsonObject out = reply(statusCode, message);
        out.add("data", data);
        return out;
    }

    static JsonObject forbidden() {
        return reply(403, "You are not allowed to do this");
    }

    static boolean own(User me, String id) {
        return me.id.equals(id);
    }

    static JsonObject body(Req r) {
        JsonElement e = r.body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(r.body);
        return e.getAsJsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    JsonArray listOf(String owner, Map<String, JsonObject> items, String ownerKey) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : items.values()) {
            if (str(item, ownerKey).equals(owner)) rows.add(item.deepCopy());
        }
        return rows;
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    Appointment appointment(String id) {
        try {
            return appointments.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static JsonObject practice(User d, String practiceId) {
        for (JsonElement p : arr(d.profile, "practices")) {
            if (str(p.getAsJsonObject(), "_id").equals(practiceId)) return p.getAsJsonObject();
        }
        return null;
    }

    JsonObject consultationType(String id) {
        for (JsonElement t : consultationTypes) {
            if (str(t.getAsJsonObject(), "_id").equals(id.trim())) return t.getAsJsonObject().deepCopy();
        }
        return null;
    }

    static JsonObject personal(User u) {
        return obj(u.profile, "personal");
    }

    static JsonObject name(User u) {
        JsonObject name = new JsonObject();
        name.addProperty("firstname", str(obj(personal(u), "username"), "firstname"));
        name.addProperty("lastname", str(obj(personal(u), "username"), "lastname"));
        return name;
    }

    static String fullName(User u) {
        JsonObject name = name(u);
        return (str(name, "firstname") + " " + str(name, "lastname")).trim();
    }

    static String picture(User u) {
        return str(u.profile, "profilepic");
    }

    /** A status as the filters compare it; null for "no filter". */
    static String status(String s) {
        String v = s.trim().toLowerCase(Locale.ROOT);
        if (v.isEmpty() || v.equals("all")) return null;
        return v.equals("closed") ? "close" : v.equals("cancelled") || v.equals("canceled") ? "cancel" : v;
    }

    /** A calendar date sent as yyyy-MM-dd, MM-dd-yyyy, MM/dd/yyyy or Java's Date.toString(). */
    static LocalDate date(String s) {
        s = s.trim();
        for (String pattern : new String[]{"yyyy-MM-dd", "MM-dd-yyyy", "MM/dd/yyyy"}) {
            try {
                return LocalDate.parse(s.length() > 10 && pattern.startsWith("y") ? s.substring(0, 10) : s, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
            }
        }
        try {
            return ZonedDateTime.parse(s, DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US)).toLocalDate();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A slot value such as "07:30 PM". */
    static LocalTime time(String s) {
        try {
            return LocalTime.parse(s.trim().toUpperCase(Locale.ROOT), DateTimeFormatter.ofPattern("hh:mm a", Locale.US));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String now() {
        return iso(Instant.now());
    }

    /** ISO-8601 in UTC with milliseconds, as "2024-03-05T04:00:00.000Z". */
    static String iso(Instant at) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(at);
    }

    String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    void setPassword(User u, String password) {
        u.salt = token();
        u.passwordHash = hash(u.salt, password);
    }

    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static InputStream resource(String name) {
        return Api.class.getResourceAsStream(name);
    }
}
