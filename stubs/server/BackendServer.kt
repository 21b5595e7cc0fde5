// Stand-in for the delivery service's backend (a server that can't be had here): a small HTTP
// server on this machine's loopback that serves every endpoint of the app's apis/ interfaces, the
// FCM send endpoint, the S3 audio objects and the attachment files, from in-memory state seeded
// from seed.json beside it. Run it alone with: mvn -q exec:java -Dexec.mainClass=server.BackendServer
package server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Routes each request while holding a lock on the server. Files, S3 audio, FCM send, login and
 * cities need no session. Every other path takes the token after the first space of the
 * Authorization header and looks up its user, answering 401 when none matches. Paths under
 * delegators/<id> also need that id to equal the user's id, else 403. Replies go out as Gson JSON
 * with nulls kept, or as raw bytes with their own type, and any exception becomes a 500. Tokens,
 * order changes and uploads live only in memory.
 */
class BackendServer(port: Int = 8090) {

    class Place(var lat: Double = 0.0, var lng: Double = 0.0, var desc: String? = null)
    class Delegator(var id_number: String = "", var name_as_delegator: String = "", var is_active_delegator: Int = 0,
                    var place_id: Int = 0, var fcm_id: String? = null)
    class User(var id: Long = 0, var name: String = "", var mobile: String = "", var email: String = "", var password: String = "",
               var gender: Boolean = true, var blocked: Boolean = false, var fcm_id: String? = null, var delegator: Delegator? = null)
    class Order(var id: Long = 0, var code: String = "", var price: Double = 0.0, var category: String = "", var text: String? = null,
                var views_count: Long = 0, var invoice_price: Double? = null, var status: String = "new_", var user_id: Long = 0,
                var delegator_id: Long? = null, var minutes_ago: Long = 0, var from: Place = Place(), var to: Place = Place(),
                var attachments: MutableList<String> = mutableListOf(), var delegator_evaluation: String? = null,
                var user_evaluation: String? = null, var lat: String? = null, var lng: String? = null, var comment: String? = null)
    class City(var id: Int = 0, var title: String = "", var type: String = "")
    class Bank(var id: Int = 0, var name: String = "")
    class Seed(var radius_km: Double = 0.0, var company_rate: Double = 0.0, var users: MutableList<User> = mutableListOf(),
               var orders: MutableList<Order> = mutableListOf(), var cities: List<City> = listOf(), var banks: List<Bank> = listOf())

    private class Reply(val code: Int, val body: Any?, val type: String = "application/json; charset=utf-8")
    private class Part(val fileName: String?, val bytes: ByteArray) {
        val text get() = String(bytes).trim().trim('"')
    }

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    val seed: Seed = gson.fromJson(javaClass.getResourceAsStream("seed.json")!!.reader(Charsets.UTF_8), Seed::class.java)
    private val createdAt = seed.orders.associate { it.id to Date(System.currentTimeMillis() - it.minutes_ago * 60000) }
    private val tokens = HashMap<String, Long>()
    private val files = HashMap<String, ByteArray>()

    /** What the app sent that leaves no other trace in the answers. */
    val complaints = ArrayList<String>()
    val steps = ArrayList<Map<String, Any?>>()
    val notifications = ArrayList<Map<String, Any?>>()
    val payments = ArrayList<Map<String, Any?>>()

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        for (order in seed.orders) for (type in order.attachments)
            if (type != "audio") files["${type}_${order.id}.png"] = picture(if (type == "image") 0x1565C0 else 0x2E7D32)
        server.createContext("/") { exchange ->
            val reply = try {
                synchronized(this) { route(exchange) }
            } catch (e: Exception) {
                e.printStackTrace()
                error(500, e.toString())
            }
            val bytes = if (reply.body is ByteArray) reply.body else gson.toJson(reply.body).toByteArray()
            exchange.responseHeaders.add("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): BackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    fun isSession(token: String) = token in tokens

    fun file(name: String) = files[name]

    /** A session for the user, as login makes one. */
    fun tokenFor(userId: Long): String = UUID.randomUUID().toString().also { tokens[it] = userId }

    private fun error(code: Int, message: String) = Reply(code, mapOf("data" to mapOf("message" to message)))

    private fun ok(data: Any?) = Reply(200, mapOf("code" to 200, "data" to data))

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod
        val path = ex.requestURI.rawPath.trimEnd('/')
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = ex.requestBody.readBytes()
        val seg = path.split("/").drop(1)

        when {
            method == "GET" && seg.firstOrNull() == "files" -> return files[seg.drop(1).joinToString("/")]
                    ?.let { Reply(200, it, "image/png") } ?: error(404, "no such file")
            // Dropping two segments discards the bucket name, so any bucket is accepted here,
            // unlike S3, which answers NoSuchBucket for a bucket that does not exist.
            method == "GET" && seg.firstOrNull() == "s3" -> return audio(seg.drop(2).joinToString("/"))
            // This route is reached before the session check, so no server key is asked for here,
            // unlike FCM's legacy send endpoint, which rejects a request without a valid key.
            method == "POST" && path == "/fcm/send" -> return fcmSend(json(body))
            method == "POST" && path == "/v1/users/login" -> return login(json(body))
            method == "GET" && path == "/v1/cities" -> return ok(seed.cities)
        }

        val token = ex.requestHeaders.getFirst("Authorization")?.substringAfter(' ')
        val me = tokens[token]?.let { user(it) } ?: return Reply(401, mapOf("message" to "Unauthenticated."))

        return when {
            method == "POST" && path == "/v1/users/logout" -> { tokens.remove(token); ok(mapOf("message" to "تم تسجيل الخروج")) }
            method == "POST" && path == "/v1/users/contact_us" -> {
                complaints.add(json(body)["message"] as String)
                ok(mapOf("message" to "تم استلام رسالتك"))
            }
            method == "GET" && seg.size == 3 && seg[1] == "users" -> user(seg[2].toLong())?.let { ok(userJson(it)) } ?: error(404, "المستخدم غير موجود")
            method == "PUT" && seg.size == 3 && seg[1] == "users" -> {
                me.delegator?.fcm_id = json(body)["delegator_fcm_id"] as String?
                ok(userJson(me))
            }
            method == "GET" && path == "/v1/orders/by_location" -> {
                val lat = query.getValue("lat").toDouble()
                val lng = query.getValue("lng").toDouble()
                ok(seed.orders.filter { it.status == "new_" && km(lat, lng, it.from.lat, it.from.lng) <= seed.radius_km }.map { orderJson(it) })
            }
            seg.size == 3 && seg[1] == "orders" -> {
                val order = seed.orders.firstOrNull { it.id == seg[2].toLong() } ?: return error(404, "الطلب غير موجود")
                if (method == "PUT") updateOrder(order, me, json(body)) else ok(orderJson(order))
            }
            method == "GET" && path == "/v1/delegators/payment_banks" -> ok(seed.banks)
            method == "POST" && path == "/v1/delegators/register" -> register(me, multipart(ex, body))
            seg.size >= 3 && seg[1] == "delegators" -> delegators(method, seg, query, me, ex, body)
            else -> error(404, "no route for $method $path")
        }
    }

    private fun delegators(method: String, seg: List<String>, query: Map<String, String>, me: User, ex: HttpExchange, body: ByteArray): Reply {
        val delegatorId = seg[2].toLong()
        if (delegatorId != me.id) return error(403, "غير مسموح")
        val mine = seed.orders.filter { it.delegator_id == delegatorId }
        return when {
            method == "GET" && seg.size == 3 -> ok(userJson(me))
            method == "GET" && seg.size == 4 && seg[3] == "orders" -> ok(mine.filter { it.status == query["status"] }.map { orderJson(it) })
            method == "GET" && seg.size == 4 && seg[3] == "statistics" -> {
                val delivered = mine.filter { it.status == "delivered" }
                val total = delivered.sumOf { it.price }
                val companyProfit = total * seed.company_rate
                val paid = payments.filter { it["delegator_id"] == delegatorId }.sumOf { it["price"] as Double }
                // From the delegator's side: the company's cut is a deduction, the payments made toward it are dues.
                ok(mapOf("total" to total, "orders_count" to delivered.size, "company_profit" to -companyProfit,
                        "dues" to paid, "delegator_profit" to total - companyProfit))
            }
            method == "POST" && seg.size == 4 && seg[3] == "steps" -> {
                val place = json(body)
                steps.add(place + ("delegator_id" to delegatorId))
                ok(place)
            }
            method == "POST" && seg.size == 4 && seg[3] == "payment" -> {
                val parts = multipart(ex, body)
                val payment = mapOf("delegator_id" to delegatorId, "bank_id" to parts.getValue("bank_id").text.toDouble().toInt(),
                        "name" to parts.getValue("name").text, "price" to parts.getValue("price").text.toDouble(),
                        "number" to parts.getValue("number").text, "image" to parts["image"]?.let { save("payments", it) })
                payments.add(payment)
                ok(payment)
            }
            seg.size == 6 && seg[3] == "orders" -> {
                val order = mine.firstOrNull { it.id == seg[4].toLong() } ?: return error(404, "الطلب غير موجود")
                when (seg[5]) {
                    "invoice" -> {
                        if (order.status != "process") return error(400, "لا يمكن تعديل فاتورة هذا الطلب")
                        val parts = multipart(ex, body)
                        order.invoice_price = parts.getValue("invoice_price").text.toDouble()
                        order.attachments.remove("invoice_image")
                        files["invoice_image_${order.id}.png"] = parts.getValue("invoice_image").bytes
                        order.attachments.add("invoice_image")
                        ok(orderJson(order))
                    }
                    "evaluation" -> {
                        if (order.status != "delivered") return error(400, "لم يتم تسليم هذا الطلب")
                        val isNew = order.delegator_evaluation == null
                        if (isNew) {
                            val evaluation = json(body)
                            order.delegator_evaluation = evaluation["user_evaluation"] as String
                            order.user_evaluation = evaluation["delegator_comment"] as String?
                        }
                        ok(mapOf("is_updated" to isNew))
                    }
                    else -> error(404, "no route")
                }
            }
            else -> error(404, "no route")
        }
    }

    private fun login(body: Map<String, Any?>): Reply {
        val user = seed.users.firstOrNull { it.mobile == body["mobile"] && it.password == body["password"] }
                ?: return error(400, "رقم الجوال أو كلمة المرور غير صحيحة")
        if (user.blocked) return ok(mapOf("is_blocked" to true))
        return ok(mapOf("is_blocked" to false, "id" to user.id, "token" to tokenFor(user.id), "email" to user.email, "mobile" to user.mobile, "name" to user.name))
    }

    /** The rules: a new_ order is accepted into process; only the delegator who has it in process delivers or cancels it. */
    private fun updateOrder(order: Order, me: User, body: Map<String, Any?>): Reply {
        val status = body["status"] as String
        val allowed = when (status) {
            "process" -> order.status == "new_" && me.delegator != null
            "delivered", "canceled" -> order.status == "process" && order.delegator_id == me.id
            else -> false
        }
        if (!allowed) return error(400, "لا يمكن تغيير حالة هذا الطلب إلى $status")
        order.status = status
        order.delegator_id = me.id
        order.lat = body["lat"] as String?
        order.lng = body["lng"] as String?
        order.comment = body["delegator_comment"] as String? ?: order.comment
        return ok(mapOf("id" to order.id, "status" to order.status))
    }

    private fun register(me: User, parts: Map<String, Part>): Reply {
        if (me.delegator != null) return error(400, "أنت مسجل كمندوب بالفعل")
        val idNumber = parts.getValue("id_number").text
        if (idNumber.length != 10) return error(400, "رقم الهوية غير صحيح")
        save("ids", parts.getValue("id_image"))
        save("personal", parts.getValue("personal_image"))
        me.delegator = Delegator(idNumber, parts.getValue("name_as_delegator").text, 0, parts.getValue("delegator_place_id").text.toInt())
        return ok(mapOf("message" to "تم استلام طلب تسجيلك، وسيتم تفعيل حسابك بعد المراجعة"))
    }

    private fun fcmSend(body: Map<String, Any?>): Reply {
        notifications.add(body)
        val known = seed.users.any { it.fcm_id == body["to"] || it.delegator?.fcm_id == body["to"] }
        // Only success and failure counts for the single "to" target come back, unlike FCM, whose
        // reply also carries multicast_id, canonical_ids and a results list per target.
        return Reply(200, mapOf("success" to if (known) 1 else 0, "failure" to if (known) 0 else 1))
    }

    /**
     * Nothing is ever stored under these keys: every matching key gets the same generated WAV,
     * unlike S3, which returns the bytes that were uploaded.
     */
    private fun audio(key: String): Reply {
        val id = Regex("orders/audios/(\\d+)\\.wav").matchEntire(key)?.groupValues?.get(1)?.toLong()
        // A missing key gets the usual JSON error body here, unlike S3, whose 404 body is XML with
        // the code NoSuchKey.
        if (seed.orders.none { it.id == id && "audio" in it.attachments }) return error(404, "NoSuchKey")
        // Half a second of a 440 Hz tone, 8 kHz 8-bit mono.
        val samples = ByteArray(4000) { (128 + 60 * sin(2 * Math.PI * 440 * it / 8000)).toInt().toByte() }
        val wav = ByteArrayOutputStream()
        fun le(value: Int, size: Int) = repeat(size) { wav.write(value shr (8 * it) and 0xff) }
        wav.write("RIFF".toByteArray()); le(36 + samples.size, 4); wav.write("WAVEfmt ".toByteArray())
        le(16, 4); le(1, 2); le(1, 2); le(8000, 4); le(8000, 4); le(1, 2); le(8, 2)
        wav.write("data".toByteArray()); le(samples.size, 4); wav.write(samples)
        return Reply(200, wav.toByteArray(), "audio/wav")
    }

    private fun user(id: Long) = seed.users.firstOrNull { it.id == id }

    private fun userJson(user: User): Map<String, Any?> {
        val orders = seed.orders.filter { it.user_id == user.id }
        return mapOf("id" to user.id, "name" to user.name, "mobile" to user.mobile, "gender" to user.gender,
                "delivered_orders_count" to orders.count { it.status == "delivered" },
                "evaluations" to listOf("bad", "normal", "excellent").associateWith { e -> orders.count { it.delegator_evaluation == e } },
                "profile" to (user.delegator?.let {
                    mapOf("fcm_id" to it.fcm_id, "id_number" to it.id_number, "name_as_delegator" to it.name_as_delegator,
                            "is_delegator" to 1, "is_active_delegator" to it.is_active_delegator)
                } ?: user.fcm_id?.let { mapOf("fcm_id" to it) }))
    }

    private fun orderJson(order: Order): Map<String, Any?> {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return mapOf("id" to order.id, "code" to order.code, "price" to order.price, "category" to order.category,
                "text" to order.text, "views_count" to order.views_count, "invoice_price" to order.invoice_price,
                "status" to order.status, "created_at" to format.format(createdAt[order.id]),
                "from_lat" to order.from.lat, "from_lng" to order.from.lng, "from_location_description" to order.from.desc,
                "to_lat" to order.to.lat, "to_lng" to order.to.lng, "to_location_description" to order.to.desc,
                "delegator_evaluation" to order.delegator_evaluation, "user_evaluation" to order.user_evaluation,
                "user" to userJson(user(order.user_id)!!),
                "attachments" to order.attachments.map { type ->
                    mapOf("type" to type, "url" to if (type == "audio") "${url}s3/example-audio-bucket/orders/audios/${order.id}.wav"
                    else "${url}files/${type}_${order.id}.png")
                })
    }

    /** A plain picture in one colour, for the seed's attachment images. */
    private fun picture(colour: Int): ByteArray {
        val picture = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 320) for (y in 0 until 240) picture.setRGB(x, y, colour)
        return ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
    }

    private fun save(folder: String, part: Part): String {
        val name = "$folder/${UUID.randomUUID()}_${part.fileName}"
        files[name] = part.bytes
        return "${url}files/$name"
    }

    private fun json(body: ByteArray): Map<String, Any?> =
            gson.fromJson(String(body, Charsets.UTF_8), object : TypeToken<Map<String, Any?>>() {}.type)

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(ex: HttpExchange, body: ByteArray): Map<String, Part> {
        val boundary = ("--" + ex.requestHeaders.getFirst("Content-Type")!!.substringAfter("boundary=")).toByteArray()
        val parts = HashMap<String, Part>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val headersStart = start + boundary.size + 2
            val end = indexOf(body, boundary, headersStart)
            if (end < 0) break
            val headersEnd = indexOf(body, "\r\n\r\n".toByteArray(), headersStart)
            val headers = String(body, headersStart, headersEnd - headersStart, Charsets.UTF_8)
            val name = Regex("name=\"([^\"]*)\"").find(headers)!!.groupValues[1]
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            parts[name] = Part(fileName, body.copyOfRange(headersEnd + 4, end - 2))
            start = end
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val rad = Math.PI / 180
        val a = sin((lat2 - lat1) * rad / 2).pow(2) + cos(lat1 * rad) * cos(lat2 * rad) * sin((lng2 - lng1) * rad / 2).pow(2)
        return 2 * 6371 * asin(sqrt(a))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val server = BackendServer(args.firstOrNull()?.toInt() ?: 8090).start()
            println("backend stand-in listening at ${server.url}")
        }
    }
}
