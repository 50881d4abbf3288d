package com.sysato.zhiguanbao.sockets

/**
 * Modbus master state shared by all screens: the register and coil images and the queue of
 * command texts "slave function address [count]".
 */
class ModbusCommand private constructor() {
    var valueHold: IntArray? = IntArray(MODBUS_CLIENT_HOLD_SIZE)
    var valueCoil: IntArray? = IntArray(3)
    var cmdList: ArrayList<String>? = ArrayList()

    fun addCommand(cmd: String) {
        cmdList!!.add(cmd)
    }

    fun clearCommand() {
        cmdList!!.clear()
    }

    companion object {
        const val MODBUS_CLIENT_HOLD_SIZE = 50
        // Registers per read: a reply (5 + 2 * 7 bytes) must fit one 20-byte indication.
        const val MODBUS_CLIENT_BUFFER_SIZE = 7
        var CRC16L = 0
        var CRC16H = 0
        private val instance = ModbusCommand()

        @JvmStatic
        fun getInstance() = instance

        /** CRC-16/Modbus of the first [length] bytes into CRC16L (low byte) and CRC16H. */
        @JvmStatic
        fun Funct_CRC16(buffer: ByteArray, length: Int) {
            var crc = 0xFFFF
            for (i in 0 until length) {
                crc = crc xor (buffer[i].toInt() and 0xFF)
                for (j in 0 until 8) crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
            CRC16L = crc and 0xFF
            CRC16H = crc shr 8
        }
    }
}
