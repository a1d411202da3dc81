/*
 * A stand-in for the app's server, which can't be had here: an HTTP server on this machine that
 * speaks NetModel's framing and answers the app's five paths from the data it is started with.
 */
package com.ralreza.prototype.stub

import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.NetProto.Response
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Data lines: `group <id> <expiry, seconds since 1970> <amount a right grants> <name>` and
 * `item <id> <task reward> <page url> <title>`.
 */
class StubServer(lines: List<String>) {

    private val rows = lines.map { it.split(" ", limit = 5) }
    private val groups = rows.filter { it[0] == "group" }.associateBy { it[1].toInt() }
    private val items = rows.filter { it[0] == "item" }.associateBy { it[1].toInt() }
    /** Groups whose right is granted, items whose task is submitted. */
    private val taken = HashSet<List<String>>()
    private val server = HttpServer.create()

    /** Serves on this machine at port (0: any free one); returns the port. */
    fun start(port: Int): Int {
        serve("hongBao/getGroupList") {
            answer(1, HongBaoGroup.HongBaoGroupList.newBuilder().addAllGroups(groups.values.map {
                HongBaoGroup.newBuilder().setId(it[1].toInt()).setExpireTime(it[2].toInt()).setName(it[4]).build()
            }).build())
        }
        serve("hongBao/qiangWenHao") {
            val id = QueryRightRequest.parseFrom(it).id
            val group = groups[id] ?: return@serve answer(-1, msg = "no group $id")
            if (group[2].toInt() <= System.currentTimeMillis() / 1000L || !taken.add(group)) answer(1)
            else answer(0, QueryRightResponse.newBuilder().setAmount(group[3].toInt()).build())
        }
        serve("reading/getItems") {
            answer(1, ReadingItem.ReadingItemList.newBuilder().addAllItems(items.values.map {
                ReadingItem.newBuilder().setId(it[1].toInt()).setBasicUrl(it[3]).setTitle(it[4]).build()
            }).build())
        }
        serve("reading/getTask") {
            val id = TaskRequest.parseFrom(it).id
            val item = items[id] ?: return@serve answer(-1, msg = "no reading item $id")
            answer(1, ReadingTask.newBuilder().setId(id).setReward(item[2].toInt()).build())
        }
        serve("reading/submitTask") {
            val id = TaskRequest.parseFrom(it).id
            val item = items[id] ?: return@serve answer(-1, msg = "no reading item $id")
            if (!taken.add(item)) answer(2, msg = "task $id is already submitted")
            else answer(1, SubmitTaskResponse.newBuilder().setReward(item[2].toInt()).build())
        }
        server.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.start()
        return server.address.port
    }

    private fun serve(path: String, handle: (ByteArray) -> Response) = server.createContext("/$path") { exchange ->
        val body = handle(exchange.requestBody.readBytes()).toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun answer(code: Int, data: MessageLite? = null, msg: String = "") =
        Response.newBuilder().setCode(code).setMsg(msg).setData(data?.toByteString() ?: ByteString.EMPTY).build()
}

/** Arguments: the data file and the port. */
fun main(args: Array<String>) {
    println("StubServer on port " + StubServer(File(args[0]).readLines()).start(args[1].toInt()))
}
