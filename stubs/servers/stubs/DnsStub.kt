// Stand-in for the DNS resolvers the app asks, which cannot be had here: a UDP server on loopback
// answering TXT queries for one name with the given strings, and NXDOMAIN for any other name.
package stubs

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.Collections
import org.xbill.DNS.DClass
import org.xbill.DNS.Flags
import org.xbill.DNS.Message
import org.xbill.DNS.Rcode
import org.xbill.DNS.Section
import org.xbill.DNS.TXTRecord
import org.xbill.DNS.Type

class DnsStub(private val txtStrings: (String) -> List<String>) {
    private val socket = DatagramSocket(0, InetAddress.getByName("127.0.0.1"))
    val port get() = socket.localPort
    val questions: MutableList<String> = Collections.synchronizedList(ArrayList())

    init {
        Thread({
            val buffer = ByteArray(512)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                try { socket.receive(packet) } catch (e: Exception) { break }
                val reply = answer(Message(packet.data.copyOf(packet.length))).toWire()
                socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
            }
        }, "dns-stub").apply { isDaemon = true }.start()
    }

    private fun answer(query: Message): Message {
        val question = query.question
        questions += question.name.toString()
        val reply = Message(query.header.id)
        reply.header.setFlag(Flags.QR.toInt())
        reply.header.setFlag(Flags.AA.toInt())
        reply.addRecord(question, Section.QUESTION)
        val strings = if (question.type == Type.TXT) txtStrings(question.name.toString()) else emptyList()
        if (strings.isEmpty()) {
            // A real DNS server answers NOERROR with no records when a name exists but lacks the
            // asked type. This one gives NXDOMAIN for every non-TXT query.
            reply.header.rcode = Rcode.NXDOMAIN
        } else {
            reply.addRecord(TXTRecord(question.name, DClass.IN, 0, strings), Section.ANSWER)
        }
        return reply
    }

    fun close() = socket.close()
}
