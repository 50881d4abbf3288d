package com.sysato.zhiguanbao.utils

import com.sysato.zhiguanbao.sockets.ModbusCommand

/** Modbus RTU frames for the head of ModbusCommand's queue, and the check of their replies. */
object ReadWriteUilt {

    private fun head(mc: ModbusCommand): List<Int>? =
        mc.cmdList!!.firstOrNull()?.split(" ")?.map { it.toInt() }

    /** Frame of the head command, or null when nothing is queued; the queue is left as it is. */
    fun getbytes(mc: ModbusCommand): ByteArray? {
        val c = head(mc) ?: return null
        val addr = c[2]
        val count = if (c.size > 3) c[3] else 1
        // On the wire the address is the array index plus 1.
        val f = arrayListOf(c[0], c[1], (addr + 1) shr 8, addr + 1)
        fun word(v: Int) {
            f.add(v shr 8)
            f.add(v)
        }
        when (c[1]) {
            5 -> word(if (mc.valueCoil!![addr] != 0) 0xFF00 else 0)
            6 -> word(mc.valueHold!![addr])
            16 -> {
                word(count)
                f.add(count * 2)
                for (i in 0 until count) word(mc.valueHold!![addr + i])
            }
            else -> word(count)
        }
        val bytes = ByteArray(f.size + 2)
        for (i in f.indices) bytes[i] = f[i].toByte()
        ModbusCommand.Funct_CRC16(bytes, f.size)
        bytes[f.size] = ModbusCommand.CRC16L.toByte()
        bytes[f.size + 1] = ModbusCommand.CRC16H.toByte()
        return bytes
    }

    /**
     * Checks a reply against the head command and stores what it read. Returns 2 while commands
     * remain, 1 when none do, 3 for a damaged frame, 4 for a device error; 3 and 4 clear the queue.
     */
    fun saveData(data: ByteArray, mc: ModbusCommand): Int {
        val n = data.size
        if (n < 5) return fail(mc, 3)
        ModbusCommand.Funct_CRC16(data, n - 2)
        if (data[n - 2] != ModbusCommand.CRC16L.toByte() || data[n - 1] != ModbusCommand.CRC16H.toByte()) return fail(mc, 3)
        val c = head(mc) ?: return fail(mc, 4)
        // An exception reply (function + 0x80) never equals the function asked.
        if (data[1].toInt() and 0xFF != c[1]) return fail(mc, 4)
        val addr = c[2]
        val count = if (c.size > 3) c[3] else 1
        when (c[1]) {
            3 -> {
                if (n < 5 + count * 2) return fail(mc, 3)
                for (i in 0 until count)
                    mc.valueHold!![addr + i] = (data[3 + 2 * i].toInt() and 0xFF shl 8) or (data[4 + 2 * i].toInt() and 0xFF)
            }
            1 -> {
                if (n < 5 + (count + 7) / 8) return fail(mc, 3)
                for (i in 0 until count) mc.valueCoil!![addr + i] = data[3 + i / 8].toInt() shr (i % 8) and 1
            }
            else -> if (n < 8) return fail(mc, 3)
        }
        mc.cmdList!!.removeAt(0)
        return if (mc.cmdList!!.isEmpty()) 1 else 2
    }

    private fun fail(mc: ModbusCommand, type: Int): Int {
        mc.clearCommand()
        return type
    }
}
