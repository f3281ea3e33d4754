package com.mivinex.android.demo

import android.app.ProgressDialog
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * All decoder state lives in the companion object, so only one decompression may run at a time.
 */
class GCoreCompress {

    // класс содержит данные кода
    class CODE {
        var   code:Int = 0   /* само значение кода */
        var   ascii:Byte = 0   /* соответствующий ascii код */
    }

    fun InitPackRegister() {
        packbuffer = 0
        packoffset = 7
    }

    companion object {
        const val MAX_CODE_NUMBER = 256
        const val MAX_BIT_MASK_NUMBER = 8
        const val MAX_STRING_LENGTH = 261120
    
        var bitmask_OR = CharArray(MAX_BIT_MASK_NUMBER)  /* OR bitmask table */
        var bitmask_AND = CharArray(MAX_BIT_MASK_NUMBER)  /* AND bitmask table */
    
        var code_table = arrayOfNulls<CODE>(MAX_CODE_NUMBER)
        var cnt_of_codes: Int = 0  /* # codes in *.Z.pss file */
        var cnt_of_encoded_bits: Int = 0  /* # bits in encoded string in *.Z.pss file */
        var savebyte:Byte = 0
        var packbuffer:Byte = 0
        var packoffset: Int = 0
        var unpackresult:Byte = 0

        private var unzipperCanceled = false
        @JvmField
        var mUnzipperProgress: ProgressDialog? = null
        
        @JvmStatic
        fun CheckCanceled(): Boolean {
            return unzipperCanceled
        }
        
        /**
         * This does not reset the cancel flag or the progress dialog. InitUnZipper must run first,
         * or the progress update throws and an earlier cancel stops decoding after one symbol.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun UnZipper (fis: FileInputStream, out: ByteBuffer): Int {
            /* initialize the bitmask tables */
            for(i in 0 until MAX_BIT_MASK_NUMBER) {
                // bitmask_OR[i] is 0x80 shifted right by i. For example, i=2 gives 0x20 and
                // bitmask_AND[2] gives 0xDF.
                bitmask_OR[i] = 1.shl(7-i).toChar()
                bitmask_AND[i] = (bitmask_OR[i].toInt() xor 255).toChar()
            }
            /* инициализация таблицы кодов */
            for (i in 0 until MAX_CODE_NUMBER) {
                code_table[i] = CODE()
            }
            /* Зачитываем количество кодов и бит */
            GetTableSizeAndCodeBits (fis)
            /* Зачитываем таблицу кодов */
            GetCodeTable (fis)
            /* Распаковываем поток с разорванными последовательностями битов */
            return DecryptBitString (fis, out)
        }
        
        fun InitUnZipper (progress: ProgressDialog?) {
            mUnzipperProgress = progress
            mUnzipperProgress!!.progress = 0
            unzipperCanceled = false
        }
        
        fun UnZipperCancel () {
            mUnzipperProgress!!.progress = 0
            unzipperCanceled = true
        }
        
        // Инициализации распаковщика старших бит
        @Throws(IOException::class)
        fun InitUnPackRegister (fis: FileInputStream) {
            packoffset = 7
            savebyte = fis.read().toByte()
        }
        
        // Зачитываем количество кодов и бит
        @Throws(IOException::class)
        fun GetTableSizeAndCodeBits (fis: FileInputStream) {
            val temp = CharArray(10)
            var ch = 0
            var i = 0

            // The header is two ASCII decimal fields, "codes/bits ". For example, "12/345 " gives
            // 12 codes and 345 encoded bits. Each field holds at most 9 digits plus its
            // terminator, and non-digit text makes toInt throw NumberFormatException.
            while(ch!=-1 && ch!=0x2F) {
                ch = fis.read()
                if (i >= temp.size)
                    throw IOException("Header field too long")
                temp[i] = ch.toChar()
                i++
            }
    
            // Drops the terminator, or the EOF marker, so that only digits are parsed.
            temp[--i] = '\u0000'
            cnt_of_codes = String(temp, 0, i).toInt()
            if (cnt_of_codes < 0 || cnt_of_codes > MAX_CODE_NUMBER)
                throw IOException("Invalid code table size: $cnt_of_codes")
    
            i = 0
            // ch still holds '/', so this loop is entered. It is skipped only after EOF, which
            // then hits the i == 0 check.
            while(ch!=-1 && ch!=0x20) {
                ch = fis.read()
                if (i >= temp.size)
                    throw IOException("Header field too long")
                temp[i] = ch.toChar()
                i++
            }
    
            if (i == 0)
                throw IOException("Unexpected end of header")
            temp[--i] = '\u0000'
            cnt_of_encoded_bits = String(temp, 0, i).toInt()
        }

        // Распаковщик старших бит
        @Throws(IOException::class)
        fun ByteUnPack (fis: FileInputStream, len: Int): Int {
            var value:Int = 0   // распакованное значение
            // Bits are taken MSB first: with len=3 and savebyte 101xxxxx at offset 7, the result
            // is 5.
            var bitmask: Int = 1.shl(len-1);  // маска бита для распаковки
            var i:Int=len
            while(i>0) {
                // Распаковка
                if((savebyte.toInt().shr(packoffset) and 1) != 0)
                    value = value or bitmask;
        
                bitmask = bitmask shr 1;
                packoffset--;
        
                // Сдвиг буфера
                if (packoffset < 0) {
                    // The next byte is fetched as soon as the current one is used up, so a read
                    // that ends on a byte boundary already holds the following byte.
                    savebyte = fis.read().toByte()
                    packoffset = 7
                }
        
                i--
            }
    
            unpackresult = value.toByte()
            // 1 means the read ended exactly on a byte boundary.
            return if (packoffset != 7) 0 else 1
        }
        
        @Throws(IOException::class)
        fun GetCodeTable (fis: FileInputStream ) {
            var codelen:Int   // количество извлеченных бит кода
            var codeMax:Int   // количество бит используемой закодированной последовательности
            var code:Int      // распакованный код
            var codeBits:Byte // разрядность распакованного кода
            var skip_byte = 0 // флаг пропуска байта
    
            InitUnPackRegister (fis);
    
            // Определяем максимальный размер кода в бинарном виде
            ByteUnPack(fis, 3);
            // The 3-bit field gives code lengths of 1 to 8 bits; for example, 5 means 6 bits.
            codeMax = unpackresult.toInt() + 1;
    
            // Цикл распаковки
            for (i in 0..<cnt_of_codes) {
                // Распаковка ascii кода
                ByteUnPack(fis, 8);
                code_table[i]!!.ascii = unpackresult
        
                // A leading 1 keeps codes with leading zeros distinct. Bits 0,1 give 1 -> 10 ->
                // 101 (5), while the single bit 1 gives 11 (3).
                code = 1;
        
                // Извлекаем размерность распакованного кода
                ByteUnPack(fis, codeMax);
                codeBits = unpackresult
        
                // Извлекаем сам распакованный код
                if (codeBits > 0) {
                    codelen = 0;
                    do {
                        codelen++;
                        skip_byte = ByteUnPack(fis, 1);
                        code = (code shl 1) + unpackresult;
                    } while (codelen < codeBits);
                }
            
                code_table[i]!!.code = code;
            }
    
            // Если извлеченная последовательность закончилась не на границе байта, то пропускаем оставшиеся биты
            if (skip_byte == 0)
                ByteUnPack(fis, 8);
        }
        
        /* Функция возвращает порядковый номер упакованного кода в таблице
           или -1 для последовательности битов, не образующей код.
        */
        fun SearchCode(value: Int): Int {
            for (i in 0..<cnt_of_codes) {
                if (value == code_table[i]!!.code) {
                    return i
                }
            }
            return -1
        }
        
        @Throws(IOException::class)
        fun DecryptBitString (fis: FileInputStream, out:ByteBuffer): Int {
            // This uses the same leading-1 scheme as GetCodeTable, so the collected bits compare
            // directly against the stored codes.
            var len_of_extrcted_bits: Int = 1 // Длина извлекаемой последовательности бит
            var offset_of_bits: Int = 8 // Смещение текущего распаковываемого бита
            val SymBuf = ByteArray(1024) // Буфер распаковываемых символов
            var TotalExtCodeCount = 0
            var symCount: Int = 0
            var bitsReaded: Byte = 0 // Данные считанные из файла
            var bit: Int
            var codeIndex: Int
    
            for (i in 0..<cnt_of_encoded_bits) {
                // Берем следующий байт из потока с битами
                if (offset_of_bits>=8) {
                    offset_of_bits = 0
                    // Bits come straight from fis, not from savebyte. A stream that ends before
                    // the declared bits is an error.
                    val next = fis.read()
                    if (next == -1) throw IOException("Unexpected end of encoded bits")
                    bitsReaded = next.toByte()
                }
        
                // Извлекаем свежий бит
                bit = bitsReaded.toInt() and bitmask_OR[0].code
                len_of_extrcted_bits = len_of_extrcted_bits shl 1
                if (bit != 0)
                    len_of_extrcted_bits++
        
                // Переход на следующий бит
                offset_of_bits++
                bitsReaded = (bitsReaded.toInt() shl 1).toByte()
        
                // This is a linear scan for each bit, and the first matching table entry wins.
                codeIndex = SearchCode(len_of_extrcted_bits)
        
                if (codeIndex != -1) {
                    // Код найден, поэтому помещаем ascii-код в буфер, прыгаем на следующую последовательность
                    SymBuf[symCount++] = code_table[codeIndex]!!.ascii
                    TotalExtCodeCount++
                    len_of_extrcted_bits = 1
            
                    // Если заполнен буфер распакованного текста, то выводим
                    if (symCount == 1024) {
                        // put throws BufferOverflowException when out has less than 1024 bytes of
                        // room.
                        out.put(SymBuf)
                        // Обновляем прогресс распаковки в процентах
                        mUnzipperProgress!!.progress = (i * 100) / cnt_of_encoded_bits
                        symCount = 0
                    }
            
                    // Если нажата кнопка отмены распаковки, закончить распаковку.
                    if (unzipperCanceled)
                        // This returns before the flush below, so up to 1023 decoded symbols are
                        // not written.
                        return 0
                }
            }
    
            // Если в буфере имеются данные, сбрасываем их в выходной буфер.
            if (symCount != 0) {
                out.put(SymBuf, 0, symCount)
            }
    
            return TotalExtCodeCount
        }
        
    } //companion object
}
