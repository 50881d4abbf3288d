/*
 * Unit-tests Modbus framing and reply handling on the ModbusCommand singleton and ReadWriteUilt,
 * with no Android runtime. Commands are strings of "slave function index [count]" queued in
 * cmdList. getbytes frames the head command, writing its index one higher and taking values from
 * valueHold or valueCoil. saveData checks a reply against the head command, stores its data and
 * dequeues it. The singleton keeps its state between tests, so reset clears the queue and both
 * arrays before each test.
 */
package com.sysato.zhiguanbao

import com.sysato.zhiguanbao.sockets.ModbusCommand
import com.sysato.zhiguanbao.utils.ReadWriteUilt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

class ModbusTest {
    private val mc = ModbusCommand.getInstance()

    private fun hex(s: String) = s.split(" ").map { it.toInt(16).toByte() }.toByteArray()

    /** Reply bytes with their CRC appended (the CRC itself is pinned by [crcOfStandardFrame]). */
    private fun reply(s: String): ByteArray {
        val b = hex("$s 00 00")
        // Funct_CRC16 leaves its result in the static CRC16L and CRC16H, which are read right
        // after. The two trailing 00 bytes lie outside the length it covers.
        ModbusCommand.Funct_CRC16(b, b.size - 2)
        b[b.size - 2] = ModbusCommand.CRC16L.toByte()
        b[b.size - 1] = ModbusCommand.CRC16H.toByte()
        return b
    }

    private fun frame(cmd: String): ByteArray? {
        mc.clearCommand()
        mc.addCommand(cmd)
        return ReadWriteUilt.getbytes(mc)
    }

    @Before
    fun reset() {
        mc.clearCommand()
        mc.valueHold = IntArray(ModbusCommand.MODBUS_CLIENT_HOLD_SIZE)
        mc.valueCoil = IntArray(3)
    }

    @Test
    fun crcOfStandardFrame() {
        // This is the standard Modbus check: the read frame 01 03 00 00 00 01 has CRC 84 0A, low
        // byte first.
        ModbusCommand.Funct_CRC16(hex("01 03 00 00 00 01 FF FF"), 6)
        assertEquals(0x84, ModbusCommand.CRC16L)
        assertEquals(0x0A, ModbusCommand.CRC16H)
    }

    @Test
    fun framesOfEachFunction() {
        // Index 7 is framed as register 8, with a count of 7 registers.
        assertArrayEquals(hex("01 03 00 08 00 07 85 CA"), frame("1 3 7 7"))
        assertArrayEquals(hex("01 01 00 02 00 01 5C 0A"), frame("1 1 1 1"))
        mc.valueCoil!![2] = 1
        // A coil write takes its state from valueCoil[index]: 1 gives FF00 and 0 gives 0000.
        assertArrayEquals(hex("01 05 00 03 FF 00 7C 3A"), frame("1 5 2"))
        mc.valueCoil!![2] = 0
        assertArrayEquals(hex("01 05 00 03 00 00 3D CA"), frame("1 5 2"))
        mc.valueHold!![8] = 3000
        assertArrayEquals(hex("01 06 00 09 0B B8 5E 8A"), frame("1 6 8"))
        mc.valueHold!![14] = 0x1805
        mc.valueHold!![15] = 0x0C0E
        mc.valueHold!![16] = 0x1E2D
        // Function 16 writes 3 registers from valueHold[14..16] at address 0x0F, with a byte count
        // of 6.
        assertArrayEquals(hex("01 10 00 0F 00 03 06 18 05 0C 0E 1E 2D B2 46"), frame("1 16 14 3"))
    }

    @Test
    fun getbytesLeavesQueue() {
        assertNull(ReadWriteUilt.getbytes(mc))
        mc.addCommand("1 3 0 7")
        mc.addCommand("1 5 2")
        // getbytes frames the head command without removing it, so two calls give equal bytes and
        // the queue is untouched.
        assertArrayEquals(ReadWriteUilt.getbytes(mc), ReadWriteUilt.getbytes(mc))
        assertEquals(listOf("1 3 0 7", "1 5 2"), mc.cmdList)
    }

    @Test
    fun savesRegistersThenFinishes() {
        mc.addCommand("1 3 7 2")
        mc.addCommand("1 6 8")
        // The result is 2 while a command remains queued and 1 once the last one is answered. 00
        // 0A = 10 and 0B B8 = 3000 land in valueHold[7] and valueHold[8]. The write reply is its
        // request echoed back.
        assertEquals(2, ReadWriteUilt.saveData(reply("01 03 04 00 0A 0B B8"), mc))
        assertEquals(10, mc.valueHold!![7])
        assertEquals(3000, mc.valueHold!![8])
        assertEquals(listOf("1 6 8"), mc.cmdList)
        assertEquals(1, ReadWriteUilt.saveData(hex("01 06 00 09 0B B8 5E 8A"), mc))
        assertEquals(0, mc.cmdList!!.size)
    }

    @Test
    fun savesCoilBits() {
        mc.addCommand("1 1 0 3")
        // Byte 05 = 101b sets coils 0 and 2, bit 0 first. The later read of coil 1 stores 0, which
        // it already held.
        assertEquals(1, ReadWriteUilt.saveData(reply("01 01 01 05"), mc))
        assertArrayEquals(intArrayOf(1, 0, 1), mc.valueCoil)
        mc.addCommand("1 1 1 1")
        assertEquals(1, ReadWriteUilt.saveData(reply("01 01 01 00"), mc))
        assertArrayEquals(intArrayOf(1, 0, 1), mc.valueCoil)
    }

    private fun outcome(cmd: String, data: ByteArray): Int {
        mc.clearCommand()
        mc.addCommand(cmd)
        mc.addCommand("1 5 2")
        val type = ReadWriteUilt.saveData(data, mc)
        // Any failing reply empties the whole queue, including the second command.
        assertEquals(0, mc.cmdList!!.size)
        return type
    }

    @Test
    fun damagedFrames() {
        // The result is 3 for a damaged reply: one too short, one with a wrong CRC, or one with 2
        // data bytes when 2 registers (4 bytes) were asked for.
        assertEquals(3, outcome("1 3 0 1", hex("01 03")))
        assertEquals(3, outcome("1 3 0 1", hex("01 03 02 00 01 00 00")))
        assertEquals(3, outcome("1 3 0 2", reply("01 03 02 00 01")))
    }

    @Test
    fun deviceErrors() {
        // The result is 4 for a device error: function 0x83, a read with the error bit set; a
        // reply to a different function than the queued one; or any reply when nothing is queued.
        assertEquals(4, outcome("1 3 0 1", reply("01 83 02")))
        assertEquals(4, outcome("1 3 0 1", reply("01 06 00 01 00 00")))
        mc.clearCommand()
        assertEquals(4, ReadWriteUilt.saveData(reply("01 05 00 03 FF 00"), mc))
    }
}
