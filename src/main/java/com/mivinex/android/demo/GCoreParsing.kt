package com.mivinex.android.demo

/*
 * GCoreParsing: club lists, course maps and position searches.
 *
 * Coordinates are decimal degrees everywhere, x = longitude and y = latitude. Numbers are read
 * locale-independently: a decimal comma (written by Locale.getDefault() formats) is read as a
 * point. In every text format below, blank lines are skipped and a token starting with '#' starts a
 * comment that runs to the end of its line (raw CC lines excepted).
 *
 * 1. Club record (one line per club; server club lists and the local list share it)
 *      <area> <nameEng> <ver> <centerX> <centerY> <west> <north> <east> <south> "<nameKor>"
 *    area is the 8-digit CCCCRRSS code, nameEng the map file stem (no blanks), ver the map
 *    version (4.0 and above shows " (G)"), then the club centre and its box. The box gives
 *    lefttop (west, north), rightbot (east, south) and the four corners left/top/right/bottom
 *    (west-south, west-north, east-north, east-south), the club outline searched by SearchCC.
 *
 * 2. Server club lists: <Download>/Course_V41/ClubList/<zone %06d>.dat, UTF-8, one club record
 *    per line, fetched with GCoreUtils.DownloadBinaryFile into getDir("ClubList").
 *    Zone 999900 is the server's zone index, <Download>/Course_V41/ClubList/999900.dat, one line
 *    per zone:  <zone> <clubs> <west> <north> <east> <south>  (the box around that zone's clubs).
 *    LoadClubList(999900) fetches it (NETWORK_FAIL when it can't be read); GetCountByLocation
 *    uses it to find the zones near a position, GetAreaZone its kept copy. A list that can't be
 *    read gives NETWORK_FAIL and an empty list with zone 0.
 *
 * 3. Zones (GetZoneByArea, tables filled by InitUSAZoneTabe):
 *      USA 1001: state ii (AK=1 .. WY=51) -> 100101..100115 (regional table in InitUSAZoneTabe)
 *      Japan 5012: regions 1-4 -> 501201, 5-8 -> 501202
 *      UK 3001: England -> 300101, the other four regions -> 300102
 *      every other country CCCC (and the whole of a table country) -> CCCC * 100,
 *      e.g. Korea 501000, Canada 100200, Australia 200100
 *      99999999 -> 99999999, the recorded courses ("My Course", clubListData.pubList).
 *
 * 4. Local list of downloaded clubs: getDir("ClubList")/LocalList.dat, club records (UTF-8),
 *    written by AddToClubList after a map is downloaded. Outside download mode LoadClubList
 *    lists these clubs. In download mode each server club gets, by nameEng:
 *    updated = 1 new (no local entry or its map is gone), 2 outdated (local ver lower),
 *    3 downloaded. Maps before 4.0 carry no CC block: AddToClubList fetches
 *    Course_V30/%06d/%02d/<nameEng>CC/<nameEng>CC.dat into getDir("Course\%06d\%02d\<nameEng>CC").
 *
 * 5. Course map: getDir("Course\%06d\%02d")/<nameEng>.dat (area / 100, area % 100), the
 *    GCoreCompress stream of the text below (EUC-KR; the server encodes <nameEng>.dat.txt).
 *    Records follow the recorder's grammar: a point record is
 *      <tag> <index> <count> <baseX> <baseY>   then <count> pairs <dx> <dy>, integers in
 *      1e-6 degrees, point = base + offset / 1e6 (at most 128 points are kept).
 *    Header records:
 *      V <zip_ver> <map_ver>
 *      C <area> <nameEng> "<nameKor>"
 *      N <courses> <holes per course> <max_holes> <out_in>
 *      K <course 1..> <one-character caption> "<course name>"
 *      CC <n>          followed by n raw lines: the course information block (CC.dat layout),
 *                      copied to pCCBuffer (at most 1024 bytes) for 4.x maps
 *    Hole records, each hole ended by  EOF <course 1..> <hole 1..>:
 *      O outline, T tees, I IP points, R trees, F fairway, B bunker, GB grass bunker,
 *      W water, L OB line, G <k> green k polygon, GC <k> 1 <x> <y> + "0 0" green k centre,
 *      S1 / S2 <slope number> green slope polygon on green 1 / 2 (colour = number % 100 / 10),
 *      H <tees> <greens> <tee heights...> <green heights...>   heights in metres,
 *      A <par> <handicap> <dog leg> "<comment>"
 * 6. Recorded courses ("my courses"): getDir("MyCourse")/MyCourseList.dat lines
 *      <zone> <fileName> <nameEng> "<nameKor>"
 *    and getDir("MyCourse")/<fileName>, the recorder's text (UTF-8, T/I/B/W/G/GC/A/EOF records
 *    of the grammar above, 18 holes of one course). Their club entries (pubList) have area
 *    99999999 and the box AdvanceCourseRecording.GetRecordingBound gives (0.005 degrees around the tees).
 *
 * 7. <nameEng>CC.ini beside the map (written by PlayAdjustHole) is applied on load when its
 *    map_ver equals the map's: "<all_f>[ <x> <y>]", rows "1 <course 0..> <hole 1..> <dx> <dy>",
 *    "0", "<map_ver>".
 */

import android.content.Context
import android.graphics.Point
import android.os.Looper
import com.mivinex.android.demo.GCoreMain.TypeClubData_
import com.mivinex.android.demo.GCoreMain.TypeClublist_
import com.mivinex.android.demo.GCoreMain.TypeCourse_
import com.mivinex.android.demo.GCoreMain.TypeData_
import com.mivinex.android.demo.GCoreMain.TypeHole_
import com.mivinex.android.demo.GCoreMain.TypeMapdata_
import com.mivinex.android.demo.advance.AdvanceCourseRecording
import com.mivinex.android.demo.main.MainCourseSelect
import com.mivinex.android.demo.main.MainSelectRegion
import com.mivinex.android.demo.play.PlayScoreCard
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.BufferOverflowException
import java.nio.ByteBuffer
import java.nio.charset.Charset
import java.util.Locale
import java.util.NoSuchElementException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object GCoreParsing {
    var clubListData = TypeClubData_()
    var localClubList = TypeClubData_()

    /**
     * Per-region counters, indexed by area / 100 % 100, filled by ParseUSAClubCount: all clubs
     * (in update mode the new and outdated ones), clubs still to download, outdated clubs and
     * downloaded clubs.
     */
    val countUSAList = IntArray(100)
    val countLocalUSAList = IntArray(100)
    val countUpdatedList = IntArray(100)
    val countDownedList = IntArray(100)

    /**
     * Indices into memList (pubList for 99999999) of the last GetAreaCount, GetUpdatedCount or
     * GetCountByLocation.
     */
    val tempCourseList = IntArray(GCoreMain.MAX_CLUB_LIST)

    /**
     * Distance of memList[i] in the by-distance list, in km (miles when the unit is yards). Its
     * rows are memList in order, so row position and club index agree.
     */
    val tpCourseDistance = DoubleArray(GCoreMain.MAX_CLUB_LIST)
    var myCourseChanged = false

    private const val MY_COURSE = 99999999
    private const val ZONE_INDEX = 999900
    private const val NEARBY_ZONE = -1
    private const val LIST_FOLDER = "ClubList"
    private const val LOCAL_LIST = "LocalList.dat"
    private const val NEARBY_METER = 100000.0
    private const val REFETCH_METER = 20000.0
    private const val TEE_METER = 20.0

    private val EUC_KR: Charset = Charset.forName("EUC-KR")
    private val lock = Any()
    private val usaZone = IntArray(52)
    private val japanZone = IntArray(9)
    private val ukZone = IntArray(6)

    @Volatile
    private var parsingCanceled = false
    private var cacheContext: Context? = null
    private var localLoaded: TypeClubData_? = null
    private var localVersion = 0
    private var pubEntries: List<TypeClublist_>? = null
    private var autoList: TypeClubData_? = null
    private var autoVersion = -1
    private var nearbyList: TypeClubData_? = null
    private var nearbyClubs: List<TypeClublist_> = ArrayList()
    private var nearbyX = 0.0
    private var nearbyY = 0.0
    private val parsedClubs = ArrayList<TypeClublist_>()

    private class ZoneBox {
        var zone = 0
        var west = 0.0
        var north = 0.0
        var east = 0.0
        var south = 0.0
    }

    private class HoleParse {
        var outline = TypeMapdata_()
        var teebox = TypeMapdata_()
        var ip = TypeMapdata_()
        var trees = TypeMapdata_()
        var fairway = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_FAIRWAY_PER_HOLE)
        var fw_cnt = 0
        var bunker = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_BUNKER_PER_HOLE)
        var bk_cnt = 0
        var gbunker = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_GRASS_PER_HOLE)
        var gb_cnt = 0
        var water = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_WATER_PER_HOLE)
        var wt_cnt = 0
        var oblines = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_OBLINE_PER_HOLE)
        var ob_cnt = 0
        var green = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_GREEN_PER_HOLE)
        var center = arrayOfNulls<TypeData_>(GCoreMain.MAX_GREEN_PER_HOLE)
        var gr_cnt = 0
        var greenslope = arrayOfNulls<TypeMapdata_>(GCoreMain.MAX_GREEN_SLOPE_HOLE * GCoreMain.MAX_GREEN_PER_HOLE)
        var gs1_cnt = 0
        var gs2_cnt = 0
        var hs_teebox = IntArray(GCoreMain.MAX_TEEBOX_PER_HOLE)
        var hs_green = IntArray(GCoreMain.MAX_GREEN_PER_HOLE)
        var hs_teeboxcnt = 0
        var hs_greencnt = 0
        var hs_length = 0
        var advice = GCoreMain.TypeAdvice_()
    }

    private class CourseParse {
        var zipVer = 0.0
        var mapVer = 0.0
        var nameKor: String? = null
        var courseCnt = 1
        var courseUnit = 18
        var maxHoles = 18
        var outIn = 0
        val coursename = arrayOfNulls<String>(GCoreMain.MAX_COURSE_NUMBERS)
        val courseCap = arrayOfNulls<String>(GCoreMain.MAX_COURSE_NUMBERS)
        var ccBlock: ByteArray? = null
        val holes = arrayOfNulls<HoleParse>(GCoreMain.MAX_HOLE_NUMBERS)
    }

    private class AdjustParse {
        var allF = 0
        var allX = 0.0
        var allY = 0.0
        var mapVer = 0.0
        val rows = ArrayList<DoubleArray>()
    }

    /**
     * Reads whitespace-separated tokens, quoted strings and raw lines from a text. A token that
     * starts with '#' comments out the rest of its line.
     */
    private class TextScanner(private val text: String) {
        private var pos = 0

        fun HasMore(): Boolean {
            SkipSpace()
            return pos < text.length
        }

        fun Next(): String {
            SkipSpace()
            if (pos >= text.length) throw NoSuchElementException()
            val start = pos
            while (pos < text.length && !text[pos].isWhitespace()) pos++
            return text.substring(start, pos)
        }

        fun NextInt(): Int = Next().toInt()

        fun NextDouble(): Double = ToDouble(Next())

        fun NextQuoted(): String {
            SkipSpace()
            if (pos >= text.length || text[pos] != '"') throw NoSuchElementException()
            val end = text.indexOf('"', pos + 1)
            if (end < 0) throw NoSuchElementException()
            val value = text.substring(pos + 1, end)
            pos = end + 1
            return value
        }

        /**
         * Skips the rest of the current line and returns the next count lines as they are.
         */
        fun NextLines(count: Int): List<String> {
            val lines = ArrayList<String>()
            var eol = text.indexOf('\n', pos)
            pos = if (eol < 0) text.length else eol + 1
            for (i in 0 until count) {
                eol = text.indexOf('\n', pos)
                val line = if (eol < 0) text.substring(pos) else text.substring(pos, eol)
                lines.add(line.trimEnd('\r'))
                pos = if (eol < 0) text.length else eol + 1
            }
            return lines
        }

        private fun SkipSpace() {
            while (pos < text.length) {
                if (text[pos].isWhitespace()) {
                    pos++
                } else if (text[pos] == '#') {
                    while (pos < text.length && text[pos] != '\n') pos++
                } else {
                    break
                }
            }
        }
    }

    private fun ToDouble(value: String): Double = value.replace(',', '.').toDouble()

    /*****************************************************************************
     *
     * Zones
     *
     *****************************************************************************/

    fun InitUSAZoneTabe() {
        // State index in postal-code order (AK=1 .. WY=51) to USA zone 1..15: 1 AK OR WA,
        // 2 CA HI, 3 ID MT NV UT WY, 4 AZ CO NM, 5 OK TX, 6 IA KS ND NE SD, 7 MI MN WI,
        // 8 IL IN MO OH, 9 AR LA MS, 10 AL GA SC TN, 11 FL, 12 KY NC VA WV, 13 DC DE MD NJ PA,
        // 14 CT NY, 15 MA ME NH RI VT.
        val usa = intArrayOf(0,
            1, 10, 9, 4, 2, 4, 14, 13, 13, 11,
            10, 2, 6, 3, 8, 8, 6, 12, 9, 15,
            13, 15, 7, 7, 8, 9, 3, 12, 6, 6,
            15, 13, 4, 3, 14, 8, 5, 1, 13, 15,
            10, 6, 10, 5, 3, 12, 15, 1, 7, 12,
            3)
        for (s in 1..51) usaZone[s] = 100100 + usa[s]
        for (r in 1..8) japanZone[r] = if (r <= 4) 501201 else 501202
        for (r in 1..5) ukZone[r] = if (r == 1) 300101 else 300102
    }

    fun GetZoneByArea(area: Int): Int {
        if (area == MY_COURSE) return MY_COURSE
        val country = area / 10000
        val region = area / 100 % 100
        val zone = when (country) {
            1001 -> if (region in 1..51) usaZone[region] else 0
            5012 -> if (region in 1..8) japanZone[region] else 0
            3001 -> if (region in 1..5) ukZone[region] else 0
            else -> 0
        }
        return if (zone != 0) zone else country * 100
    }

    /**
     * A zone holds the clubs whose area maps to it; a country zone (CCCC * 100) holds every club
     * of that country.
     */
    private fun ZoneContains(zone: Int, area: Int): Boolean {
        return GetZoneByArea(area) == zone || (zone % 100 == 0 && area / 10000 == zone / 100)
    }

    /**
     * The zone of the nearest downloaded club or zone box of the server's index (kept from its
     * last fetch); 0 when neither is known.
     */
    fun GetAreaZone(lon: Double, lat: Double): Int {
        CheckContext()
        synchronized(lock) {
            LoadLocalList()
            return GetAreaZoneLocked(lon, lat)
        }
    }

    private fun GetAreaZoneLocked(lon: Double, lat: Double): Int {
        var zone = 0
        var best = Double.MAX_VALUE
        for (i in 0 until localClubList.memCnt) {
            val club = localClubList.memList[i] ?: continue
            val dist = BoxMeter(lon, lat, club.lefttop.x, club.lefttop.y, club.rightbot.x, club.rightbot.y)
            if (dist < best) {
                best = dist
                zone = GetZoneByArea(club.area)
            }
        }
        val index = File(GCoreMain.appContext.getDir(LIST_FOLDER, Context.MODE_PRIVATE), ZoneFileName(ZONE_INDEX))
        if (index.exists()) {
            for (box in ParseZoneIndex(index.readText(Charsets.UTF_8))) {
                val dist = BoxMeter(lon, lat, box.west, box.north, box.east, box.south)
                if (dist < best) {
                    best = dist
                    zone = box.zone
                }
            }
        }
        return zone
    }

    /*****************************************************************************
     *
     * Club lists
     *
     *****************************************************************************/

    fun SetParsingCancel() {
        parsingCanceled = true
    }

    fun LoadClubList(zone: Int): Int {
        parsingCanceled = false
        return LoadZone(zone)
    }

    private fun LoadZone(zone: Int): Int {
        CheckContext()
        if (!GCoreMain.IsDownloadCourse()) {
            synchronized(lock) {
                LoadLocalList()
                val data = TypeClubData_()
                if (zone != MY_COURSE) {
                    for (i in 0 until localClubList.memCnt) {
                        val club = localClubList.memList[i] ?: continue
                        if (ZoneContains(zone, club.area) && data.memCnt < GCoreMain.MAX_CLUB_LIST) data.memList[data.memCnt++] = club
                    }
                }
                data.zone = zone
                data.down = false
                BuildPubList(data)
                clubListData = data
                return data.memCnt
            }
        }
        // On the main thread a list already loaded for this zone is reused, so the region screens
        // don't wait on the server once per row; worker threads always fetch.
        val current = clubListData
        if (Looper.myLooper() == Looper.getMainLooper() && current.down && current.zone == zone && zone != 0) return current.memCnt
        synchronized(lock) {
            val data = TypeClubData_()
            data.down = true
            var result = 0
            var clubs: List<TypeClublist_>? = ArrayList()
            if (zone == ZONE_INDEX) {
                val index = FetchZoneIndex()
                if (index == null) clubs = null else result = index.size
            } else if (zone != MY_COURSE) {
                clubs = FetchClubList(zone)
            }
            if (parsingCanceled) return 0
            if (clubs == null) {
                result = GCoreMain.NETWORK_FAIL
            } else {
                LoadLocalList()
                for (club in clubs) {
                    if (data.memCnt >= GCoreMain.MAX_CLUB_LIST) break
                    SetUpdated(club)
                    data.memList[data.memCnt++] = club
                }
                if (zone != ZONE_INDEX) result = data.memCnt
            }
            // A list that could not be read gets zone 0, so the next request loads it again.
            data.zone = if (clubs == null) 0 else zone
            BuildPubList(data)
            clubListData = data
            return result
        }
    }

    fun ParseUSAClubCount(zoneFrom: Int, zoneTo: Int, flag: Boolean) {
        parsingCanceled = false
        synchronized(lock) { parsedClubs.clear() }
        for (zone in zoneFrom..zoneTo) {
            if (parsingCanceled) break
            LoadZone(zone)
            val data = clubListData
            synchronized(lock) {
                if (data.zone == zone) for (i in 0 until data.memCnt) data.memList[i]?.let { parsedClubs.add(it) }
            }
            // flag: the caller's progress dialog (MainSelectRegion.mClublistDialog) advances one
            // step per zone.
            if (flag) MainSelectRegion.mClublistDialog?.incrementProgressBy(1)
        }
        synchronized(lock) { CountClubs() }
    }

    private fun CountClubs() {
        countUSAList.fill(0)
        countLocalUSAList.fill(0)
        countUpdatedList.fill(0)
        countDownedList.fill(0)
        val updateMode = GCoreMain.IsDownloadCourse() && MainCourseSelect.checkUpdateMode
        for (club in parsedClubs) {
            val s = club.area / 100 % 100
            // In update mode the list counted is the change list: new and outdated clubs.
            if (!updateMode || club.updated == 1 || club.updated == 2) countUSAList[s]++
            if (club.updated != 3) countLocalUSAList[s]++
            if (club.updated == 2) countUpdatedList[s]++
            if (club.updated == 2 || club.updated == 3) countDownedList[s]++
        }
    }

    /**
     * Maps still kept under area whose club now has another area among the clubs of the last
     * ParseUSAClubCount (MainSelectRegion passes 50120001 after counting Japan's regions) are
     * moved beside their current area, entered in the local list and counted again.
     */
    fun CheckOldVersionDowned(area: Int) {
        CheckContext()
        synchronized(lock) {
            LoadLocalList()
            val dir = CourseDir(area)
            val files = dir.listFiles { _, name -> name.endsWith(".dat") } ?: arrayOf()
            var moved = false
            for (file in files) {
                val name = file.name.substring(0, file.name.length - 4)
                val club = parsedClubs.firstOrNull { it.nameEng == name && it.area != area } ?: continue
                val newDir = CourseDir(club.area)
                if (!file.renameTo(File(newDir, file.name))) continue
                val ini = File(dir, name + "CC.ini")
                if (ini.exists()) ini.renameTo(File(newDir, ini.name))
                val entry = CopyClub(club)
                entry.ver = FindLocal(name)?.ver ?: 0.0
                PutLocal(entry)
                moved = true
            }
            if (moved) {
                SaveLocalList()
                for (club in parsedClubs) SetUpdated(club)
                CountClubs()
            }
        }
        MainSelectRegion.mClublistDialog?.incrementProgressBy(1)
    }

    /**
     * The local list is checked against the maps on this device: clubs whose map is gone are
     * dropped.
     */
    fun CheckNewClublist() {
        CheckContext()
        synchronized(lock) {
            LoadLocalList()
            val data = localClubList
            var count = 0
            for (i in 0 until data.memCnt) {
                val club = data.memList[i] ?: continue
                if (MapFile(club).exists()) data.memList[count++] = club
            }
            if (count != data.memCnt) {
                for (i in count until data.memCnt) data.memList[i] = null
                data.memCnt = count
                SaveLocalList()
            }
        }
    }

    /**
     * Downloaded maps older than version 4.0 are fetched again when the server lists a 4.x map
     * of the same club.
     */
    fun CheckNewClublist40() {
        CheckContext()
        synchronized(lock) {
            LoadLocalList()
            val lists = HashMap<Int, List<TypeClublist_>?>()
            var changed = false
            for (i in 0 until localClubList.memCnt) {
                val club = localClubList.memList[i] ?: continue
                if (club.ver >= 4.0) continue
                val zone = GetZoneByArea(club.area)
                val list = lists.getOrPut(zone) { FetchClubList(zone) } ?: continue
                val newer = list.firstOrNull { it.nameEng == club.nameEng && it.ver >= 4.0 } ?: continue
                if (DownloadMap(newer)) {
                    if (newer.area != club.area) MapFile(club).delete()
                    newer.updated = 3
                    localClubList.memList[i] = newer
                    changed = true
                }
            }
            if (changed) SaveLocalList()
        }
    }

    fun AddToClubList(index: Int) {
        CheckContext()
        val club = clubListData.memList[index] ?: return
        synchronized(lock) {
            LoadLocalList()
            PutLocal(CopyClub(club))
            SaveLocalList()
        }
        // Before 4.0 the course information is not inside the map: it is fetched beside it, where
        // PlayCourseInformation reads it.
        if (club.ver < 4.0) DownloadCourseInfo(club)
    }

    fun CheckMapExist(): Boolean {
        CheckContext()
        synchronized(lock) {
            LoadLocalList()
            if (localClubList.memCnt > 0) return true
        }
        return LoadMyCourses().isNotEmpty()
    }

    fun GetAreaCount(area: Int): Int {
        val data = clubListData
        if (area == MY_COURSE) {
            for (i in 0 until data.pubCnt) tempCourseList[i] = i
            return data.pubCnt
        }
        var count = 0
        for (i in 0 until data.memCnt) {
            val club = data.memList[i] ?: continue
            if (AreaMatch(club, area)) tempCourseList[count++] = i
        }
        return count
    }

    fun GetUpdatedCount(area: Int): Int {
        val data = clubListData
        var count = 0
        for (i in 0 until data.memCnt) {
            val club = data.memList[i] ?: continue
            if (club.updated == 2 && AreaMatch(club, area)) tempCourseList[count++] = i
        }
        return count
    }

    fun GetLocalAreaCount(area: Int): Int = CountClubs(area) { it.updated != 3 }

    fun GetDownedCount(area: Int): Int = CountClubs(area) { it.updated == 2 || it.updated == 3 }

    fun GetAddedCount(area: Int): Int = CountClubs(area) { it.updated == 1 }

    private fun CountClubs(area: Int, test: (TypeClublist_) -> Boolean): Int {
        val data = clubListData
        var count = 0
        for (i in 0 until data.memCnt) {
            val club = data.memList[i] ?: continue
            if (AreaMatch(club, area) && test(club)) count++
        }
        return count
    }

    /**
     * CCCC0000 is a whole country, CCCCRR00 a region, anything else one area.
     */
    private fun AreaMatch(club: TypeClublist_, area: Int): Boolean {
        return when {
            area % 10000 == 0 -> club.area / 10000 == area / 10000
            area % 100 == 0 -> club.area / 100 == area / 100
            else -> club.area == area
        }
    }

    /**
     * The server clubs within 100 km, nearest first, become memList (so row i is club i).
     */
    fun GetCountByLocation(lon: Double, lat: Double): Int {
        CheckContext()
        synchronized(lock) {
            // GCoreMain sets zone 0 when the distance list opens, which makes a new fetch.
            val current = clubListData
            var fetched = true
            if (current !== nearbyList || current.zone != NEARBY_ZONE || GetMeter(nearbyX, nearbyY, lon, lat) > REFETCH_METER) {
                val clubs = ArrayList<TypeClublist_>()
                val index = FetchZoneIndex()
                fetched = index != null
                if (index != null) {
                    LoadLocalList()
                    for (box in index) {
                        if (BoxMeter(lon, lat, box.west, box.north, box.east, box.south) > NEARBY_METER) continue
                        val list = FetchClubList(box.zone) ?: continue
                        for (club in list) {
                            SetUpdated(club)
                            clubs.add(club)
                        }
                    }
                }
                nearbyClubs = clubs
                nearbyX = lon
                nearbyY = lat
            }
            val data = TypeClubData_()
            val distance = HashMap<TypeClublist_, Double>()
            for (club in nearbyClubs) distance[club] = GetMeter(lon, lat, club.center.x, club.center.y)
            val sorted = nearbyClubs.filter { distance[it]!! <= NEARBY_METER }.sortedBy { distance[it]!! }
            val divider = if (GCoreUtils.GetUnit() == 1) 1609.344 else 1000.0
            for (club in sorted) {
                if (data.memCnt >= GCoreMain.MAX_CLUB_LIST) break
                tempCourseList[data.memCnt] = data.memCnt
                tpCourseDistance[data.memCnt] = distance[club]!! / divider
                data.memList[data.memCnt++] = club
            }
            data.zone = NEARBY_ZONE
            data.down = true
            BuildPubList(data)
            clubListData = data
            // After a failed fetch the next position asks the server again.
            nearbyList = if (fetched) data else null
            return data.memCnt
        }
    }

    /**
     * Auto search: clubListData holds the downloaded clubs and the recorded courses. It is built
     * again when flag is set, the lists changed, or another list was loaded meanwhile.
     */
    fun CheckClubListData(lon: Double, lat: Double, flag: Boolean) {
        CheckContext()
        synchronized(lock) {
            LoadLocalList()
            if (!flag && !myCourseChanged && clubListData === autoList && autoVersion == localVersion) return
            val data = TypeClubData_()
            for (i in 0 until localClubList.memCnt) {
                val club = localClubList.memList[i] ?: continue
                data.memList[data.memCnt++] = club
            }
            data.zone = GetAreaZoneLocked(lon, lat)
            data.down = false
            BuildPubList(data)
            clubListData = data
            autoList = data
            autoVersion = localVersion
        }
    }

    /**
     * Returns the memList index of the club whose outline holds the position, or pubList index
     * or 0x8000; -1 when there is none. A club named currentName is preferred where outlines
     * overlap.
     */
    fun SearchCC(lon: Double, lat: Double, currentName: String?): Int {
        val data = clubListData
        var found = -1
        for (i in 0 until data.memCnt) {
            val club = data.memList[i] ?: continue
            if (InsideClub(club, lon, lat)) {
                if (club.nameEng == currentName) return i
                if (found < 0) found = i
            }
        }
        for (i in 0 until data.pubCnt) {
            val club = data.pubList[i] ?: continue
            if (InsideClub(club, lon, lat)) {
                if (club.nameEng == currentName) return i or 0x8000
                if (found < 0) found = i or 0x8000
            }
        }
        return found
    }

    /**
     * Returns the packed hole holding the position: low byte hole + 1, bits 8-14 the course, bit
     * 15 set on a course under 18 holes when that hole already has a score (its second pass).
     * The holes after the current one are tried first. A map hole holds the positions inside
     * its outline; a recorded hole the positions within 20 m of one of its tees. 0: none.
     */
    fun SearchHole(course: TypeCourse_, lon: Double, lat: Double): Int {
        val total = course.course_cnt * course.course_unit
        if (total <= 0) return 0
        val start = course.curr_course * course.course_unit + course.curr_hole
        for (k in 1..total) {
            val slot = (start + k) % total
            val hole = course.hole[slot] ?: continue
            val inside = if (course.f_mycc) NearTee(hole, lon, lat) else InsidePolygon(hole.outline.data, hole.outline.count, lon, lat)
            if (inside) {
                var code = (((slot / course.course_unit) and 0x7f) shl 8) or (slot % course.course_unit + 1)
                val result = hole.result[0]
                if (course.max_holes < 18 && result != null && result.score != PlayScoreCard.SCORE_NONE) code = code or 0x8000
                return code
            }
        }
        return 0
    }

    /**
     * true: the position lies in another club's outline; course.index is set to it (pubList
     * index or 0x8000) and gps to its centre. false: gps.x is the distance from the course
     * centre (east, north) and gps.y the course radius, both in GetLength's unit.
     */
    fun CheckClubOutline(course: TypeCourse_, x: Double, y: Double, gps: TypeData_): Boolean {
        val data = clubListData
        for (i in 0 until data.memCnt) {
            val club = data.memList[i] ?: continue
            if (club.nameEng != course.clubname_en && InsideClub(club, x, y)) {
                course.index = i
                gps.x = club.center.x
                gps.y = club.center.y
                return true
            }
        }
        for (i in 0 until data.pubCnt) {
            val club = data.pubList[i] ?: continue
            if (club.nameEng != course.clubname_en && InsideClub(club, x, y)) {
                course.index = i or 0x8000
                gps.x = club.center.x
                gps.y = club.center.y
                return true
            }
        }
        gps.x = GCoreUtils.GetLength(course.east, course.north, x, y)
        gps.y = CourseRadius(course)
        return false
    }

    private fun CourseRadius(course: TypeCourse_): Double {
        var radius = 0.0
        for (slot in 0 until course.course_cnt * course.course_unit) {
            val hole = course.hole[slot] ?: continue
            for (map in arrayOf(hole.outline, hole.teebox)) {
                for (i in 0 until map.count) {
                    val p = map.data[i] ?: continue
                    radius = max(radius, GCoreUtils.GetLength(course.east, course.north, p.x, p.y))
                }
            }
            for (g in 0 until hole.gr_cnt) {
                val p = hole.center[g] ?: continue
                radius = max(radius, GCoreUtils.GetLength(course.east, course.north, p.x, p.y))
            }
        }
        return radius
    }

    /*****************************************************************************
     *
     * Course maps
     *
     *****************************************************************************/

    /**
     * Loads a downloaded map (or, for area 99999999, a recorded course) into course. Returns
     * false for a missing file, a cancelled decode or a parse error, leaving course as it was.
     * flag: the course is loaded only to view a stored record, so the marks of the round in play
     * are kept.
     */
    fun InitCourse(area: Int, nameEng: String, course: TypeCourse_, flag: Boolean): Boolean {
        CheckContext()
        val mycc = area == MY_COURSE
        try {
            val parsed: CourseParse
            var adjust: AdjustParse? = null
            if (mycc) {
                val entry = LoadMyCourses().firstOrNull { it.nameEng == nameEng } ?: return false
                val file = File(GCoreMain.appContext.getDir("MyCourse", Context.MODE_PRIVATE), entry.fileName!!)
                if (!file.exists()) return false
                parsed = ParseCourseText(file.readText(Charsets.UTF_8))
                parsed.nameKor = entry.nameKor
            } else {
                val text = ReadMapText(area, nameEng) ?: return false
                parsed = ParseCourseText(text)
                adjust = ReadAdjust(area, nameEng)
                val mapVer = if (parsed.mapVer != 0.0) parsed.mapVer else course.map_ver
                if (adjust != null && abs(adjust.mapVer - mapVer) < 0.005) ApplyAdjust(parsed, adjust) else adjust = null
                if (GCoreCompress.CheckCanceled()) return false
            }
            if (!CheckParsed(parsed, mycc)) return false
            if (parsed.mapVer == 0.0) parsed.mapVer = course.map_ver
            CommitCourse(course, parsed, area, nameEng, mycc, adjust)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            return false
        } catch (e: NoSuchElementException) {
            e.printStackTrace()
            return false
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            return false
        } catch (e: BufferOverflowException) {
            e.printStackTrace()
            return false
        }
        if (!flag) GCoreUserData.ClearAllMarkIndex()
        return true
    }

    private fun ReadMapText(area: Int, nameEng: String): String? {
        val file = File(CourseDir(area), "$nameEng.dat")
        if (!file.exists()) return null
        // A prefix code takes at least one bit per byte, so eight times the file size is room
        // enough; the decoder writes in blocks of 1024.
        val out = ByteBuffer.allocate((file.length() * 8 + 2048).toInt())
        val fis = FileInputStream(file)
        try {
            if (GCoreCompress.UnZipper(fis, out) == 0 || GCoreCompress.CheckCanceled()) return null
        } finally {
            fis.close()
        }
        return String(out.array(), 0, out.position(), EUC_KR)
    }

    private fun ParseCourseText(text: String): CourseParse {
        val parsed = CourseParse()
        val scan = TextScanner(text)
        var hole = HoleParse()
        while (scan.HasMore()) {
            when (val tag = scan.Next()) {
                "V" -> {
                    parsed.zipVer = scan.NextDouble()
                    parsed.mapVer = scan.NextDouble()
                }
                "C" -> {
                    scan.NextInt()
                    scan.Next()
                    parsed.nameKor = scan.NextQuoted()
                }
                "N" -> {
                    parsed.courseCnt = scan.NextInt()
                    parsed.courseUnit = scan.NextInt()
                    parsed.maxHoles = scan.NextInt()
                    parsed.outIn = scan.NextInt()
                }
                "K" -> {
                    val k = scan.NextInt() - 1
                    val cap = scan.Next()
                    val name = scan.NextQuoted()
                    if (k in 0 until GCoreMain.MAX_COURSE_NUMBERS) {
                        parsed.courseCap[k] = cap
                        parsed.coursename[k] = name
                    }
                }
                "CC" -> {
                    val lines = scan.NextLines(scan.NextInt())
                    parsed.ccBlock = lines.joinToString("\n", "", "\n").toByteArray(EUC_KR)
                }
                "A" -> {
                    hole.advice.par_cnt = scan.NextInt()
                    hole.advice.handicap = scan.NextInt()
                    hole.advice.dog_leg = scan.NextInt()
                    hole.advice.comment = scan.NextQuoted()
                }
                "H" -> {
                    val tees = scan.NextInt()
                    val greens = scan.NextInt()
                    for (i in 0 until tees) {
                        val h = scan.NextInt()
                        if (i < hole.hs_teebox.size) hole.hs_teebox[i] = h
                    }
                    for (i in 0 until greens) {
                        val h = scan.NextInt()
                        if (i < hole.hs_green.size) hole.hs_green[i] = h
                    }
                    hole.hs_teeboxcnt = min(tees, hole.hs_teebox.size)
                    hole.hs_greencnt = min(greens, hole.hs_green.size)
                    hole.hs_length = hole.hs_teeboxcnt + hole.hs_greencnt
                }
                "EOF" -> {
                    val c = scan.NextInt() - 1
                    val h = scan.NextInt() - 1
                    val slot = c * parsed.courseUnit + h
                    if (c < 0 || h < 0 || h >= parsed.courseUnit || slot >= GCoreMain.MAX_HOLE_NUMBERS) throw IllegalStateException("EOF $c $h")
                    FinishHole(hole)
                    parsed.holes[slot] = hole
                    hole = HoleParse()
                }
                "O", "T", "I", "R", "F", "B", "GB", "W", "L", "G", "GC", "S1", "S2" -> {
                    val index = scan.NextInt()
                    val count = scan.NextInt()
                    val baseX = scan.NextDouble()
                    val baseY = scan.NextDouble()
                    val map = TypeMapdata_()
                    for (i in 0 until count) {
                        val dx = scan.NextInt()
                        val dy = scan.NextInt()
                        if (i < GCoreMain.MAX_DATA_BUFFER) map.data[i] = GCoreUtils.SetData(baseX + dx / 1e6, baseY + dy / 1e6)
                    }
                    map.count = min(count, GCoreMain.MAX_DATA_BUFFER)
                    AddShape(hole, tag, index, map)
                }
                else -> throw IllegalStateException("Unknown record $tag")
            }
        }
        return parsed
    }

    private fun AddShape(hole: HoleParse, tag: String, index: Int, map: TypeMapdata_) {
        when (tag) {
            "O" -> hole.outline = map
            "T" -> AppendPoints(hole.teebox, map)
            "I" -> AppendPoints(hole.ip, map)
            "R" -> AppendPoints(hole.trees, map)
            "F" -> if (hole.fw_cnt < hole.fairway.size) hole.fairway[hole.fw_cnt++] = map
            "B" -> if (hole.bk_cnt < hole.bunker.size) hole.bunker[hole.bk_cnt++] = map
            "GB" -> if (hole.gb_cnt < hole.gbunker.size) hole.gbunker[hole.gb_cnt++] = map
            "W" -> if (hole.wt_cnt < hole.water.size) hole.water[hole.wt_cnt++] = map
            "L" -> if (hole.ob_cnt < hole.oblines.size) hole.oblines[hole.ob_cnt++] = map
            "G" -> if (index in 1..hole.green.size) {
                hole.green[index - 1] = map
                hole.gr_cnt = max(hole.gr_cnt, index)
            }
            "GC" -> if (index in 1..hole.center.size && map.count > 0) hole.center[index - 1] = map.data[0]
            "S1" -> if (hole.gs1_cnt < GCoreMain.MAX_GREEN_SLOPE_HOLE) {
                map.number = index
                hole.greenslope[hole.gs1_cnt++] = map
            }
            "S2" -> if (hole.gs2_cnt < GCoreMain.MAX_GREEN_SLOPE_HOLE) {
                map.number = index
                hole.greenslope[GCoreMain.MAX_GREEN_SLOPE_HOLE + hole.gs2_cnt++] = map
            }
        }
    }

    private fun AppendPoints(target: TypeMapdata_, map: TypeMapdata_) {
        for (i in 0 until map.count) {
            if (target.count >= GCoreMain.MAX_DATA_BUFFER) break
            target.data[target.count++] = map.data[i]
        }
    }

    /**
     * Greens are kept in order without gaps; a green without a GC record is centred on the mean
     * of its points.
     */
    private fun FinishHole(hole: HoleParse) {
        var count = 0
        for (g in 0 until hole.gr_cnt) {
            val green = hole.green[g]
            if (green == null || green.count == 0) continue
            var center = hole.center[g]
            if (center == null) {
                center = TypeData_()
                for (i in 0 until green.count) {
                    center.x += green.data[i]!!.x / green.count
                    center.y += green.data[i]!!.y / green.count
                }
            }
            hole.green[count] = green
            hole.center[count] = center
            count++
        }
        for (g in count until hole.green.size) {
            hole.green[g] = null
            hole.center[g] = null
        }
        hole.gr_cnt = count
    }

    /**
     * A map hole needs tees or an outline of two points for InitHole's start position.
     */
    private fun CheckParsed(parsed: CourseParse, mycc: Boolean): Boolean {
        val total = parsed.courseCnt * parsed.courseUnit
        if (parsed.courseCnt < 1 || parsed.courseUnit < 1 || total > GCoreMain.MAX_HOLE_NUMBERS || parsed.maxHoles < 1) return false
        if (parsed.maxHoles < 18 && max(total, 2 * parsed.maxHoles) > GCoreMain.MAX_HOLE_NUMBERS) return false
        for (slot in 0 until total) {
            val hole = parsed.holes[slot]
            if (mycc) {
                if (hole == null) parsed.holes[slot] = HoleParse()
            } else if (hole == null || (hole.teebox.count == 0 && hole.outline.count < 2)) {
                return false
            }
        }
        return true
    }

    private fun CommitCourse(course: TypeCourse_, parsed: CourseParse, area: Int, nameEng: String, mycc: Boolean, adjust: AdjustParse?) {
        val total = parsed.courseCnt * parsed.courseUnit
        // A course under 18 holes keeps its second-pass results max_holes slots on.
        val slots = if (parsed.maxHoles < 18) max(total, 2 * parsed.maxHoles) else total
        for (slot in 0 until GCoreMain.MAX_HOLE_NUMBERS) {
            if (slot >= slots) {
                course.hole[slot] = null
                continue
            }
            val source = if (slot < total) parsed.holes[slot] else parsed.holes[slot - parsed.maxHoles]
            val hole = course.hole[slot] ?: TypeHole_().also { course.hole[slot] = it }
            FillHole(hole, source ?: HoleParse())
        }
        course.curr_hole = 0
        course.curr_course = 0
        course.h_offset = 0
        course.f_second = 0
        course.f_cancel = false
        course.f_mycc = mycc
        course.zip_ver = parsed.zipVer
        course.map_ver = parsed.mapVer
        course.area = area
        course.zone = GetZoneByArea(area)
        course.clubname_en = nameEng
        course.clubname_kr = parsed.nameKor ?: nameEng
        course.course_cnt = parsed.courseCnt
        course.course_unit = parsed.courseUnit
        course.max_holes = parsed.maxHoles
        course.out_in = parsed.outIn
        for (i in 0 until GCoreMain.MAX_COURSE_NUMBERS) {
            course.coursename[i] = if (i < parsed.courseCnt) parsed.coursename[i] ?: course.clubname_kr else null
            course.course_cap[i] = if (i < parsed.courseCnt) parsed.courseCap[i] ?: ('A' + i).toString() else null
        }
        course.pCCBuffer.fill(0)
        val block = parsed.ccBlock
        course.cc_length = if (block != null) min(block.size, course.pCCBuffer.size) else 0
        if (block != null) System.arraycopy(block, 0, course.pCCBuffer, 0, course.cc_length)
        val adj = course.adjust
        adj.all_f = 0
        adj.one_f = 0
        adj.all = TypeData_()
        adj.map_ver = parsed.mapVer
        for (i in 0 until GCoreMain.MAX_HOLE_NUMBERS) {
            adj.one[i] = GCoreMain.TypeAdjustData_().also { it.hole = -1 }
        }
        if (adjust != null) {
            adj.all_f = adjust.allF
            adj.all = GCoreUtils.SetData(adjust.allX, adjust.allY)
            for (row in adjust.rows) {
                val c = row[0].toInt()
                val h = row[1].toInt() - 1
                val one = adj.one[c * parsed.courseUnit + h]!!
                one.course = c
                one.hole = h
                one.data = GCoreUtils.SetData(row[2], row[3])
                adj.one_f++
            }
        }
        course.valid = true
    }

    private fun FillHole(hole: TypeHole_, source: HoleParse) {
        hole.h_height = 0
        hole.h_width = 0
        hole.h_length = 0
        hole.gh_cnt = 0
        hole.h_ground = 0
        hole.outline = source.outline
        hole.teebox = source.teebox
        hole.IP = source.ip
        hole.trees = source.trees
        hole.fairway = source.fairway
        hole.fw_cnt = source.fw_cnt
        hole.bunker = source.bunker
        hole.bk_cnt = source.bk_cnt
        hole.gbunker = source.gbunker
        hole.gb_cnt = source.gb_cnt
        hole.water = source.water
        hole.wt_cnt = source.wt_cnt
        hole.OBlines = source.oblines
        hole.ob_cnt = source.ob_cnt
        hole.green = source.green
        hole.center = source.center
        hole.gr_cnt = source.gr_cnt
        hole.pin_center = arrayOfNulls(GCoreMain.MAX_GREEN_PER_HOLE)
        for (g in 0 until source.gr_cnt) hole.pin_center[g] = GCoreUtils.SetData(source.center[g]!!.x, source.center[g]!!.y)
        hole.pin_x = IntArray(GCoreMain.MAX_GREEN_PER_HOLE)
        hole.pin_y = IntArray(GCoreMain.MAX_GREEN_PER_HOLE)
        hole.greenslope = source.greenslope
        hole.gs1_cnt = source.gs1_cnt
        hole.gs2_cnt = source.gs2_cnt
        hole.hs_teebox = source.hs_teebox
        hole.hs_green = source.hs_green
        hole.hs_teeboxcnt = source.hs_teeboxcnt
        hole.hs_greencnt = source.hs_greencnt
        hole.hs_length = source.hs_length
        hole.advice = source.advice
        hole.result = arrayOfNulls(GCoreMain.MAX_COURSE_NUMBERS)
        for (i in 0 until GCoreMain.MAX_COURSE_NUMBERS) {
            hole.result[i] = GCoreMain.TypeResult_().also {
                it.score = PlayScoreCard.SCORE_NONE
                it.putting = 2
            }
        }
    }

    private fun ReadAdjust(area: Int, nameEng: String): AdjustParse? {
        val file = File(CourseDir(area), nameEng + "CC.ini")
        if (!file.exists()) return null
        return try {
            val scan = TextScanner(file.readText(Charsets.UTF_8))
            val adjust = AdjustParse()
            adjust.allF = scan.NextInt()
            if (adjust.allF != 0) {
                adjust.allX = scan.NextDouble()
                adjust.allY = scan.NextDouble()
            }
            while (scan.NextInt() != 0) {
                val c = scan.NextInt()
                val h = scan.NextInt()
                adjust.rows.add(doubleArrayOf(c.toDouble(), h.toDouble(), scan.NextDouble(), scan.NextDouble()))
            }
            adjust.mapVer = scan.NextDouble()
            adjust
        } catch (e: IOException) {
            null
        } catch (e: NumberFormatException) {
            null
        } catch (e: NoSuchElementException) {
            null
        }
    }

    private fun ApplyAdjust(parsed: CourseParse, adjust: AdjustParse) {
        val total = parsed.courseCnt * parsed.courseUnit
        if (adjust.allF != 0) {
            for (slot in 0 until total) parsed.holes[slot]?.let { MoveHole(it, adjust.allX, adjust.allY) }
        }
        val rows = adjust.rows.filter {
            val c = it[0].toInt()
            val h = it[1].toInt() - 1
            c in 0 until parsed.courseCnt && h in 0 until parsed.courseUnit
        }
        adjust.rows.clear()
        adjust.rows.addAll(rows)
        for (row in rows) {
            parsed.holes[row[0].toInt() * parsed.courseUnit + row[1].toInt() - 1]?.let { MoveHole(it, row[2], row[3]) }
        }
    }

    /**
     * The same shapes PlayAdjustHole moves for one hole.
     */
    private fun MoveHole(hole: HoleParse, dx: Double, dy: Double) {
        val maps = ArrayList<TypeMapdata_?>()
        maps.add(hole.outline)
        maps.add(hole.teebox)
        maps.add(hole.ip)
        maps.add(hole.trees)
        for (i in 0 until hole.fw_cnt) maps.add(hole.fairway[i])
        for (i in 0 until hole.bk_cnt) maps.add(hole.bunker[i])
        for (i in 0 until hole.gb_cnt) maps.add(hole.gbunker[i])
        for (i in 0 until hole.wt_cnt) maps.add(hole.water[i])
        for (i in 0 until hole.ob_cnt) maps.add(hole.oblines[i])
        for (i in 0 until hole.gr_cnt) maps.add(hole.green[i])
        for (i in 0 until hole.gs1_cnt) maps.add(hole.greenslope[i])
        for (i in 0 until hole.gs2_cnt) maps.add(hole.greenslope[GCoreMain.MAX_GREEN_SLOPE_HOLE + i])
        for (map in maps) {
            if (map == null) continue
            for (i in 0 until map.count) {
                val p = map.data[i] ?: continue
                p.x += dx
                p.y += dy
            }
        }
        for (i in 0 until hole.gr_cnt) {
            val p = hole.center[i] ?: continue
            p.x += dx
            p.y += dy
        }
        hole.advice.dog_x += dx
        hole.advice.dog_y += dy
    }

    /*****************************************************************************
     *
     * Recorded courses
     *
     *****************************************************************************/

    /**
     * The recorded courses, as AdvanceCourseRecording reads MyCourseList.dat into its myCourseList.
     */
    private fun LoadMyCourses(): List<AdvanceCourseRecording._myCourseList_> {
        try {
            AdvanceCourseRecording.LoadMyCourseList()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NoSuchElementException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        return (0 until AdvanceCourseRecording.myCourseListMax).mapNotNull { AdvanceCourseRecording.myCourseList[it] }
    }

    /**
     * pubList gets the recorded courses (at most MAX_CLUB_PUB), read again after
     * myCourseChanged. Each is boxed around its tees (GetRecordingBound).
     */
    private fun BuildPubList(data: TypeClubData_) {
        var entries = pubEntries
        if (entries == null || myCourseChanged) {
            myCourseChanged = false
            val list = ArrayList<TypeClublist_>()
            val courses = LoadMyCourses()
            for (i in 0 until min(courses.size, GCoreMain.MAX_CLUB_PUB)) {
                val club = TypeClublist_()
                club.area = MY_COURSE
                club.nameEng = courses[i].nameEng
                club.nameKor = courses[i].nameKor
                club.updated = 3
                AdvanceCourseRecording.GetRecordingBound(i, club)
                club.center.x = (club.lefttop.x + club.rightbot.x) / 2
                club.center.y = (club.lefttop.y + club.rightbot.y) / 2
                list.add(club)
            }
            entries = list
            pubEntries = list
        }
        data.pubCnt = entries.size
        for (i in entries.indices) data.pubList[i] = entries[i]
    }

    /*****************************************************************************
     *
     * Files, downloads and records
     *
     *****************************************************************************/

    /**
     * Caches belong to one start of the app: GCoreMain sets appContext on every start.
     */
    private fun CheckContext() {
        val context = GCoreMain.appContext
        if (context !== cacheContext) {
            synchronized(lock) {
                cacheContext = context
                localLoaded = null
                pubEntries = null
                autoList = null
                nearbyList = null
                parsedClubs.clear()
            }
        }
    }

    private fun CourseDir(area: Int): File {
        return GCoreMain.appContext.getDir(String.format("Course\\%06d\\%02d", area / 100, area % 100), Context.MODE_PRIVATE)
    }

    private fun MapFile(club: TypeClublist_): File = File(CourseDir(club.area), club.nameEng + ".dat")

    private fun ZoneFileName(zone: Int): String = String.format(Locale.US, "%06d.dat", zone)

    private fun LoadLocalList() {
        if (localLoaded === localClubList) return
        val data = TypeClubData_()
        val file = File(GCoreMain.appContext.getDir(LIST_FOLDER, Context.MODE_PRIVATE), LOCAL_LIST)
        if (file.exists()) {
            for (club in ParseClubList(file.readText(Charsets.UTF_8))) {
                if (data.memCnt >= GCoreMain.MAX_CLUB_LIST) break
                club.updated = 3
                data.memList[data.memCnt++] = club
            }
        }
        localClubList = data
        localLoaded = data
        localVersion++
    }

    private fun SaveLocalList() {
        val text = StringBuilder()
        for (i in 0 until localClubList.memCnt) {
            val club = localClubList.memList[i] ?: continue
            text.append(String.format(Locale.US, "%d %s %.2f %.6f %.6f %.6f %.6f %.6f %.6f \"%s\"\n",
                club.area, club.nameEng, club.ver, club.center.x, club.center.y,
                club.lefttop.x, club.lefttop.y, club.rightbot.x, club.rightbot.y, club.nameKor))
        }
        File(GCoreMain.appContext.getDir(LIST_FOLDER, Context.MODE_PRIVATE), LOCAL_LIST).writeText(text.toString(), Charsets.UTF_8)
        localVersion++
    }

    private fun FindLocal(name: String?): TypeClublist_? {
        for (i in 0 until localClubList.memCnt) {
            val club = localClubList.memList[i] ?: continue
            if (club.nameEng == name) return club
        }
        return null
    }

    private fun PutLocal(club: TypeClublist_) {
        club.updated = 3
        val data = localClubList
        for (i in 0 until data.memCnt) {
            if (data.memList[i]?.nameEng == club.nameEng) {
                data.memList[i] = club
                return
            }
        }
        if (data.memCnt < GCoreMain.MAX_CLUB_LIST) data.memList[data.memCnt++] = club
    }

    private fun CopyClub(club: TypeClublist_): TypeClublist_ {
        val copy = TypeClublist_()
        copy.area = club.area
        copy.nameEng = club.nameEng
        copy.nameKor = club.nameKor
        copy.ver = club.ver
        copy.updated = club.updated
        SetClubBox(copy, club.center.x, club.center.y, club.lefttop.x, club.lefttop.y, club.rightbot.x, club.rightbot.y)
        return copy
    }

    private fun SetUpdated(club: TypeClublist_) {
        val local = FindLocal(club.nameEng)
        club.updated = when {
            local == null || !MapFile(local).exists() -> 1
            local.ver + 0.0001 < club.ver -> 2
            else -> 3
        }
    }

    private fun SetClubBox(club: TypeClublist_, x: Double, y: Double, west: Double, north: Double, east: Double, south: Double) {
        club.center = GCoreUtils.SetData(x, y)
        club.lefttop = GCoreUtils.SetData(west, north)
        club.rightbot = GCoreUtils.SetData(east, south)
        club.left = GCoreUtils.SetData(west, south)
        club.top = GCoreUtils.SetData(west, north)
        club.right = GCoreUtils.SetData(east, north)
        club.bottom = GCoreUtils.SetData(east, south)
    }

    private fun ParseClubList(text: String): List<TypeClublist_> {
        val list = ArrayList<TypeClublist_>()
        for (line in text.lines()) {
            try {
                val scan = TextScanner(line)
                if (!scan.HasMore()) continue
                val club = TypeClublist_()
                club.area = scan.NextInt()
                club.nameEng = scan.Next()
                club.ver = scan.NextDouble()
                val x = scan.NextDouble()
                val y = scan.NextDouble()
                SetClubBox(club, x, y, scan.NextDouble(), scan.NextDouble(), scan.NextDouble(), scan.NextDouble())
                club.nameKor = scan.NextQuoted()
                list.add(club)
            } catch (e: NumberFormatException) {
            } catch (e: NoSuchElementException) {
            }
        }
        return list
    }

    private fun ParseZoneIndex(text: String): List<ZoneBox> {
        val list = ArrayList<ZoneBox>()
        for (line in text.lines()) {
            try {
                val scan = TextScanner(line)
                if (!scan.HasMore()) continue
                val box = ZoneBox()
                box.zone = scan.NextInt()
                scan.NextInt()
                box.west = scan.NextDouble()
                box.north = scan.NextDouble()
                box.east = scan.NextDouble()
                box.south = scan.NextDouble()
                list.add(box)
            } catch (e: NumberFormatException) {
            } catch (e: NoSuchElementException) {
            }
        }
        return list
    }

    /**
     * Fetches Course_V41/ClubList/<zone>.dat into getDir("ClubList"); null when it can't be read.
     */
    private fun FetchListFile(zone: Int): String? {
        val name = ZoneFileName(zone)
        val file = File(GCoreMain.appContext.getDir(LIST_FOLDER, Context.MODE_PRIVATE), name)
        file.delete()
        try {
            GCoreUtils.DownloadBinaryFile(GCoreMain.courseFolder + "/" + LIST_FOLDER, name, LIST_FOLDER, name)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
        if (!file.exists()) return null
        return try {
            file.readText(Charsets.UTF_8)
        } catch (e: IOException) {
            null
        }
    }

    private fun FetchClubList(zone: Int): List<TypeClublist_>? {
        val text = FetchListFile(zone) ?: return null
        // A zone list is only a copy; the zone index file is kept for GetAreaZone.
        File(GCoreMain.appContext.getDir(LIST_FOLDER, Context.MODE_PRIVATE), ZoneFileName(zone)).delete()
        return ParseClubList(text)
    }

    private fun FetchZoneIndex(): List<ZoneBox>? {
        val text = FetchListFile(ZONE_INDEX) ?: return null
        return ParseZoneIndex(text)
    }

    /**
     * Downloads a club's map as the course screens do; a failure keeps the map already there.
     */
    private fun DownloadMap(club: TypeClublist_): Boolean {
        val strUrl = String.format(Locale.getDefault(), "%s/%06d/%02d", GCoreMain.courseFolder, club.area / 100, club.area % 100)
        val strPath = String.format("Course\\%06d\\%02d", club.area / 100, club.area % 100)
        val strFile = String.format("%s.dat", club.nameEng)
        val file = File(GCoreMain.appContext.getDir(strPath, Context.MODE_PRIVATE), strFile)
        val keep = File(file.path + ".old")
        if (file.exists()) file.renameTo(keep)
        try {
            GCoreUtils.DownloadBinaryFile(strUrl, strFile, strPath, strFile)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
        if (file.exists()) {
            keep.delete()
            return true
        }
        if (keep.exists()) keep.renameTo(file)
        return false
    }

    private fun DownloadCourseInfo(club: TypeClublist_) {
        val strUrl = String.format(Locale.getDefault(), "Course_V30/%06d/%02d/%sCC", club.area / 100, club.area % 100, club.nameEng)
        val strPath = String.format("Course\\%06d\\%02d\\%sCC", club.area / 100, club.area % 100, club.nameEng)
        val strFile = String.format("%sCC.dat", club.nameEng)
        try {
            if (club.area / 10000 == 5010) GCoreUtils.DownloadTextFile(strUrl, strFile, strPath, strFile)
            else GCoreUtils.DownloadBinaryFile(strUrl, strFile, strPath, strFile)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: TimeoutException) {
            e.printStackTrace()
        }
    }

    /*****************************************************************************
     *
     * Geometry
     *
     *****************************************************************************/

    private fun InsideClub(club: TypeClublist_, x: Double, y: Double): Boolean {
        return InsidePolygon(arrayOf(club.left, club.top, club.right, club.bottom), 4, x, y)
    }

    /**
     * GCorePolygon's test on points in 1e-6 degrees from the polygon's first point.
     */
    private fun InsidePolygon(data: Array<TypeData_?>, count: Int, x: Double, y: Double): Boolean {
        if (count < 3) return false
        val baseX = data[0]!!.x
        val baseY = data[0]!!.y
        val points = arrayOfNulls<Point>(count)
        for (i in 0 until count) {
            points[i] = GCoreUtils.SetPoint(((data[i]!!.x - baseX) * 1e6).roundToInt(), ((data[i]!!.y - baseY) * 1e6).roundToInt())
        }
        return GCorePolygon.CheckInside(points, count, GCoreUtils.SetPoint(((x - baseX) * 1e6).roundToInt(), ((y - baseY) * 1e6).roundToInt()))
    }

    private fun NearTee(hole: TypeHole_, x: Double, y: Double): Boolean {
        for (i in 0 until hole.teebox.count) {
            val p = hole.teebox.data[i] ?: continue
            if (GetMeter(x, y, p.x, p.y) <= TEE_METER) return true
        }
        return false
    }

    private fun GetMeter(lon1: Double, lat1: Double, lon2: Double, lat2: Double): Double {
        val length = GCoreUtils.GetLength(lon1, lat1, lon2, lat2)
        return if (GCoreUtils.GetUnit() == 1) length / GCoreUtils.METER_TO_YARD else length
    }

    /**
     * Metres from a position to a box (0 inside it).
     */
    private fun BoxMeter(x: Double, y: Double, west: Double, north: Double, east: Double, south: Double): Double {
        return GetMeter(x, y, min(max(x, west), east), min(max(y, south), north))
    }
}
