/*
 * Turns raw three-axis accelerometer samples, taken every 0.01 s, into a drag-run time slip.
 * CalDataGforStart must run first: it stores the Context and estimates the gravity vector (gxC,
 * gyC, gzC) from a still stretch of the first 3 s. CalDataGforSpeedTest then low-pass filters a
 * full run, flips the gravity signs to match the run's resting mean, subtracts gravity, finds the
 * launch sample and integrates the remaining acceleration magnitude into speed and distance. On
 * each integrated sample, checkSsave and checkGPS store elapsed times for distance and speed marks
 * through Adapter_Data, once per mark per run.
 */
package com.jaltavo.superconnext.source

import android.content.Context
import android.util.Log
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class CalGSensor {
    /**
     * Set only by CalDataGforStart; every Adapter_Data read and save uses it, so it stays null
     * until that call.
     */
    private var mcontext : Context? = null

    /**
     * Elapsed seconds at each distance mark; 0.0 means the mark is not reached yet in this run,
     * and CalDataGforSpeedTest resets them all before integrating.
     */
    private var time60ft: Double = 0.0
    private var time50: Double = 0.0
    private var time100: Double = 0.0
    private var time201: Double = 0.0
    private var time402: Double = 0.0
    private var time1000: Double = 0.0
    private var time1500: Double = 0.0
    private var time2000: Double = 0.0
    /**
     * Elapsed seconds when the integrated speed first reaches each km/h mark, with the same 0.0
     * meaning as the distance times.
     */
    private var timeGPS_40: Double = 0.0
    private var timeGPS_60: Double = 0.0
    private var timeGPS_80: Double = 0.0
    private var timeGPS_100: Double = 0.0
    private var timeGPS_120: Double = 0.0
    private var timeGPS_140: Double = 0.0
    private var timeGPS_160: Double = 0.0
    private var timeGPS_180: Double = 0.0
    private var timeGPS_200: Double = 0.0
    /**
     * Written by CalDataGforStart and sign-corrected by CalDataGforSpeedTest, which subtracts them
     * from every filtered sample.
     */
    var gxC: Double = 0.0 //calibrated gravity component X
    var gyC: Double = 0.0 //calibrated gravity component Y
    var gzC: Double = 0.0 //calibrated gravity component Z

    /**
     * Assigned a fresh list at the start of CalDataGforSpeedTest; the save overloads add to it, so
     * calling them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var timeTest: ArrayList<TimeTest>
    /**
     * The index is the table argument of saveall and saveallGPS: 0 to 5 are the 100 m to 2000 m
     * marks, 6 to 14 the 40 to 200 km/h marks, 15 the 50 m mark and 16 the 60 ft mark.
     */
    internal var table_time_slip = arrayOf("d_100", "d_201", "d_402", "d_1000","d_1500", "d_2000", "g_40", "g_60", "g_80", "g_100", "g_120", "g_140", "g_160", "g_180", "g_200", "d_50", "d_60ft")
    /**
     * Columns 0 to 2 receive distance, time and speed; column 3 is only read, and a row whose
     * value there is "-" is never written.
     */
    internal var column_time_slip = arrayOf("distane", "TimeRun", "speed", "RPM", "AFR", "Temp")
    internal var table_income_timeslip = "timeslip"
    internal var column_income_timeslip = arrayOf("rpm", "afr", "temp")
    var table_timerun = "timerun"
    /**
     * Each column holds a value that is divided by 1000 and added to the 402 m time to give the
     * 1000 m, 1500 m and 2000 m times.
     */
    var column_timerun = arrayOf("timerun", "timerun1500", "timerun2000")

    /**
     * Euclidean length of the three components.
     */
    private fun getAcceleration(dataX:Double,dataY:Double,dataZ:Double):Double{
        return sqrt(dataX.pow(2)+dataY.pow(2)+dataZ.pow(2))
    }
    /**
     * Zero-phase second-order low-pass filter: one forward recursive pass over the series, then a
     * backward pass over the forward result, so the phase lag of the first pass is undone. The
     * input list is copied first and left unchanged. With deltaTimeinsec 0.01 the sample rate Fs
     * is 100 Hz; with CutOff 0.5 the prewarped ita is tan(pi*0.005), about 0.015708. An empty
     * input throws on dataNG[0].
     */
    fun Butterworth(indataNG:ArrayList<Double>, deltaTimeinsec:Double, CutOff:Double):ArrayList<Double>{
        val dataNG=ArrayList<Double>()
        for( i in indataNG){
            dataNG.add(i)
        }
        val Fs:Double = 1.0/deltaTimeinsec
        val Fc:Double= CutOff
        val ita:Double=tan(3.14159265358979*Fc/Fs)
        val itaSq:Double=ita*ita
        // For the values above, b0 is about 0.0002413, a1 about 1.95558 and a2 about -0.95654. a1
        // and a2 carry their signs so the recurrence adds them, and b0+b1+b2+a1+a2 is about 1, so
        // a constant input passes through unchanged.
        val b0:Double=itaSq/(1.414213562*ita+1.0+itaSq)
        val b1=2*b0
        val b2=b0
        val k1=b1/itaSq
        val a1=-2*b0+k1
        val a2=1.0-b1-k1
        val sizeData=dataNG.size
        val NewSizeData=sizeData-1
        val tmp= arrayListOf<Double>()
        // The working buffers are four entries longer than the data, so the recurrences can read
        // padded entries at both ends.
        for (i in 0..sizeData+3) tmp.add(0.0)

        for (i in 0 until sizeData-1) tmp[i+2]=dataNG[i]
        // The first two and last two slots repeat the end samples, which keeps the filter from
        // starting at zero and ramping up.
        tmp[0]=dataNG[0]
        tmp[1]=dataNG[0]
        tmp[sizeData+1]=dataNG[NewSizeData]
        tmp[sizeData+2]=dataNG[NewSizeData]
        val FData= arrayListOf<Double>()
        for (i in 0..sizeData+3) FData.add(0.0)

        FData[0]=dataNG[0]
        FData[1]=dataNG[0]
        var i =2

        // The forward pass fills FData[2..sizeData]; each output mixes the current and two earlier
        // inputs with the two previous outputs.
        while (i< sizeData+1){
            FData[i]=tmp[i].times(b0).plus(tmp[i - 1].times(b1)).plus(tmp[i - 2].times(b2)).plus(FData[i - 1].times(a1)).plus(FData[i - 2].times(a2))
            i++
        }
        // The last forward output is repeated into the padding so the backward pass starts from a
        // settled value.
        FData[sizeData+1]=FData[sizeData]
        FData[sizeData+2]=FData[sizeData]
        val FFData= arrayListOf<Double>()
        for (i in 0..sizeData+1) FFData.add(0.0)
        FFData[sizeData-1]=FData[sizeData+1]
        FFData[sizeData]=FData[sizeData+2]
        // k runs from sizeData down to 2, so this backward pass writes FFData[sizeData-2] down to
        // FFData[0], drawing on later forward outputs and later backward outputs.
        for ( i in -NewSizeData+1 ..0){
            var k=-i+2
            FFData[k-2]=FData[k].times(b0).plus(FData[k + 1].times(b1)).plus(FData[k + 2].times(b2)).plus(FFData[k - 1].times(a1)).plus(FFData[k].times(a2))
        }

        // Only the first sizeData backward outputs are copied back; the padding is dropped.
        for (j in 0 until sizeData){
            dataNG[j]=FFData[j]
        }
        return dataNG
    }
    /**
     * Euler step of 0.01 s: an acceleration of 2.0 m/s² raises a speed of 10.0 to 10.02 m/s.
     */
    private fun calV(prevV: Double, dataSum: Double):Double{
        return prevV+(dataSum*0.01)
    }

    /**
     * Distance covered in one 0.01 s step at constant acceleration: from 10 m/s at 2 m/s² this
     * gives 0.1 + 0.0001 = 0.1001 m.
     */
    private fun calS(prevV:Double, acceleration:Double):Double{
        return (prevV*0.01)+((acceleration/2)* (0.01.pow(2.0)))
    }

    /**
     * Estimates the gravity vector from the first 300 samples (3 s) and stores the Context for
     * later saves. It throws "DataSpeedTestNotEnough" with fewer than 300 samples and
     * "DataSpeedTestFail" if no still stretch is found; otherwise it returns true.
     */
    fun CalDataGforStart(X: ArrayList<Double>, Y: ArrayList<Double>, Z: ArrayList<Double>,context: Context): Boolean {
        //Calculation Function
        mcontext = context
        var i = 0
        var s1 = 0.0
        var s2 = 0.0
        var s3 = 0.0
        // These are cleared before the size check, so a too-short input leaves all three at 0.0.
        this.gxC = 0.0
        this.gyC = 0.0
        this.gzC = 0.0
        // Init variable
        val vX = ArrayList<Double>()
        val vY = ArrayList<Double>()
        val vZ = ArrayList<Double>()

        if(X.size>299) {
            while ( i != 300) { //Cut data till 3 second for data filter process
                vX.add(X[i])
                vY.add(Y[i])
                vZ.add(Z[i])
                i++
            }
        }
        else{
            throw Exception("DataSpeedTestNotEnough")
        }
        // A 0.5 Hz cutoff at 100 Hz removes vibration, so the still-window test sees only slow
        // changes.
        val vfX = Butterworth(vX, 0.01, 0.5)
        val vfY = Butterworth(vY, 0.01, 0.5)
        val vfZ = Butterworth(vZ, 0.01, 0.5)
        val magnitudes = ArrayList<Double>()
        for (j in 0 until vfX.size) {
            magnitudes.add(getAcceleration(vfX[j], vfY[j], vfZ[j]))
        }
        // Index of the first 20-sample window whose magnitude spread is under vmod thousandths; it
        // is at most 279, so pS+19 stays inside the 300 samples.
        val pS = findPointStartAngel(magnitudes)
        if (pS == -1) {
            throw Exception("DataSpeedTestFail")
        }
        // Calculation angel to find Axis ( X,Y,Z)
        val size = 20
        var sampleIndex = pS

        // The mean of 20 filtered samples from the still window is taken as the device's resting
        // reading.
        while (sampleIndex < pS + size) {
            s1 += vfX[sampleIndex]
            s2 += vfY[sampleIndex]
            s3 += vfZ[sampleIndex]
            sampleIndex++
        }
        s1 = s1 / size
        s2 = s2 / size
        s3 = s3 / size
        //Cal Pitch, Roll ( angel's vector value)
        val a = s1
        val b = s2
        val c = s3
        val d = sqrt(a.pow(2.0) + b.pow(2.0) + c.pow(2.0))
        var angleX = acos(a / d)
        var angleY = acos(b / d)
        var angleZ = acos(c / d)
        //resize
        angleX = d * cos(angleX)
        angleY = d * cos(angleY)
        angleZ = d * cos(angleZ)
        // find Pitch.Roll Angel's value
        val p = atan(angleX / angleY)
        val r = atan(angleX / angleZ) * -1
        // find Ax.Ay,Az
        val calG = 9.81 * sin(r)
        val calX = sin(p) * calG
        val calY = calG * cos(p)
        val calZ = -9.81 * cos(r)

        this.gxC = calX
        this.gyC = calY
        this.gzC = calZ

        Log.i("result_time","gxC $gxC")
        Log.i("result_time","gyC $gyC")
        Log.i("result_time","gzC $gzC")

        return true
    }
    /**
     * Still-window threshold in thousandths of the magnitude unit, read by findPointStartAngel:
     * with 10, a spread below 0.010 counts as still.
     */
    var vmod: Double = 10.0
    /**
     * Half-width, in samples, of the window averaged around the acceleration peak to find the
     * launch direction.
     */
    var sizeMaxav: Int = 100

    /**
     * Processes a full run of at least 500 samples, using the gravity estimate and Context left by
     * CalDataGforStart. The steps are: filter, align gravity signs, remove gravity, find the peak
     * in the first third, project onto the peak direction, walk back to the launch, check the
     * data, then integrate and record marks. Throws "DataSpeedTestNotEnough", "Point Start Error"
     * or "DataError"; otherwise returns true.
     */
    fun CalDataGforSpeedTest(X: ArrayList<Double>, Y: ArrayList<Double>, Z: ArrayList<Double>,speedTest:Double): Boolean {

        if(X.size<500){
            throw Exception("DataSpeedTestNotEnough")
        }
        this.time60ft = 0.0
        this.time50 = 0.0
        this.time100 = 0.0
        this.time201 = 0.0
        this.time402 = 0.0
        this.time1000 = 0.0
        this.time1500 = 0.0
        this.time2000 = 0.0
        this.timeGPS_40 = 0.0
        this.timeGPS_60 = 0.0
        this.timeGPS_80 = 0.0
        this.timeGPS_100 = 0.0
        this.timeGPS_120 = 0.0
        this.timeGPS_140 = 0.0
        this.timeGPS_160 = 0.0
        this.timeGPS_180 = 0.0
        this.timeGPS_200 = 0.0
        this.timeTest = arrayListOf()
        val vfX = Butterworth(X, 0.01, 0.5)
        val vfY = Butterworth(Y, 0.01, 0.5)
        val vfZ = Butterworth(Z, 0.01, 0.5)
        //Calulation
        var indexDatas:Int = 0
        val sizeMaxData = vfX.size
        val sizemaxav = this.sizeMaxav
        var potstart = 0
        var potMax = 0
        var flag = 1
        // Peak searches cover only the first third of the samples: 3000 samples give 1000.
        val sizeMaxDatasPlane = sizeMaxData*1000/3000
        Log.i("result_time", "sizemaxData $sizeMaxDatasPlane")
        val resulta = arrayListOf<Double>()
        var j = 0
        //Calculate Axis Xb and Yb
        val xb = arrayListOf<Double>()
        val yb = arrayListOf<Double>()
        val zb = arrayListOf<Double>()
        var s1 = 0.0
        var s2 = 0.0
        var s3 = 0.0
        // Mean of the first 50 filtered samples, the resting reading used for the sign checks
        // below.
        for (i in 0 until 50){
            s1 += vfX[i]
            s2 += vfY[i]
            s3 += vfZ[i]
            j++
        }

        s1 /= j
        s2 /= j
        s3 /= j
        Log.i("result_time","In gxC $gxC")
        Log.i("result_time","In gyC $gyC")
        Log.i("result_time","In gzC $gzC")
        //Check Correct start
        if(s1<0.0 && this.gxC > 0){
            this.gxC = this.gxC * -1
        }
        else if (s1 > 0.0){
            if(this.gxC < 0){
                this.gxC = this.gxC * -1
            }
        }

        if(s2<0.0 && this.gyC > 0){
            this.gyC = this.gyC * -1
        }
        else if (s2 > 0.0){
            if(this.gyC < 0){
                this.gyC = this.gyC * -1
            }
        }
        if(s3<0.0 && this.gzC > 0){
            this.gzC = this.gzC * -1
        }
        else if (s3 > 0.0){
            if(this.gzC < 0){
                this.gzC = this.gzC * -1
            }
        }



        var tempAcc = 0.0
        // Gravity-free components for each sample and their magnitude; resulta is never negative.
        for (i in 0 until vfX.size){
            val gxs = vfX[i] - this.gxC
            val gys = vfY[i] - this.gyC
            val gzs = vfZ[i] - this.gzC
            tempAcc = sqrt(gxs.pow(2.0) + gys.pow(2.0) + gzs.pow(2.0))
            xb.add(gxs)
            yb.add(gys)
            zb.add(gzs)
            resulta.add(tempAcc)
        }


        // find max acceleration
        val planeZDataSum = arrayListOf<Double>()
        var indexP = 0
        // The first index of the largest gravity-free magnitude within the first third becomes
        // potMax.
        for (i in 0 until sizeMaxDatasPlane ){
            planeZDataSum.add(resulta[i])
        }
        val maxTmp = planeZDataSum.maxOrNull()!!
        while (flag != 0){
            if (maxTmp == planeZDataSum[indexP]){
                potMax = indexP
                flag = 0
            }
            else{
                indexP++
            }
        }
        //Filter to MaxAc to find start time
        var sx = 0.0
        var sy = 0.0
        var sz = 0.0
        var AcctXb = 0.0
        var AcctYb = 0.0
        var AcctZb = 0.0
        val scounter = sizemaxav*2
        var meanMagnitude = 0.0
        // Averages 2*sizemaxav samples, from potMax-100 up to potMax+99 with the default of 100.
        // Indexes below 0 are skipped, but the divisor stays count.
        potstart = potMax - sizemaxav
        var count = 0
        while (scounter != count){
            indexDatas = potstart + count
            if(indexDatas >= 0) {
                sx += xb[indexDatas]
                sy += yb[indexDatas]
                sz += zb[indexDatas]
            }
            count++
        }
        val mx = sx / count
        val my = sy / count
        val mz = sz / count
        meanMagnitude = getAcceleration(mx, my, mz)
        // The cos of these acos values gives back mx/meanMagnitude and so on: the unit direction
        // of the mean acceleration around the peak.
        val angleX = acos(mx/meanMagnitude)
        val angleY = acos(my/meanMagnitude)
        val angleZ = acos(mz/meanMagnitude)


        val cosX = cos(angleX)
        val cosY = cos(angleY)
        val cosZ = cos(angleZ)

        //change to new axist b
        val arry = arrayListOf<Double>()

        val indexlimit = sizeMaxDatasPlane
        // Scales each axis by that direction's share, so axes that carry little of the launch
        // acceleration count less in the magnitude.
        for (i in 0 until xb.size){
            AcctXb = xb[i]*cosX
            AcctYb = yb[i]*cosY
            AcctZb = zb[i]*cosZ
            arry.add(sqrt(AcctXb.pow(2.0)+AcctYb.pow(2.0)+AcctZb.pow(2.0)))
        }
        val planeZDataSumtmp = arrayListOf<Double>()
        indexP = 0

        //filter to find result
        for (i in 0 until indexlimit ){
            planeZDataSumtmp.add(arry[i])
        }
        flag = 1
        val maxTmptmp = planeZDataSumtmp.maxOrNull()!!
        while (flag != 0){
            if (maxTmptmp == planeZDataSumtmp[indexP]){
                potstart = indexP
                flag = 0
            }
            else{
                indexP++
            }
        }
        flag = 1
        var pointStart = 0
        // check speed = 0
        while (flag != 0 && potstart >=0){
            if(planeZDataSumtmp[potstart] < 1.0){
                pointStart = potstart+2
                flag = 0
            }
            else{
                potstart--
            }
        }
        val xbxb = arrayListOf<Double>()

        for (i in pointStart until arry.size ){
            xbxb.add(arry[i]) // cut data before start time
        }
        Log.i("result_time","ตำแหน่งเริ่ม 0.01 $pointStart")
        Log.i("result_time","ค่า ${arry[pointStart]}")
        // A launch within the first 300 samples (3 s) is rejected, so a zero pointStart from the
        // walk-back also ends here.
        if(pointStart < 300){
            throw Exception("Point Start Error")
        }
        //get max core data
        val pair = findMainCore(vfX, vfY, vfZ)
        Log.i("result_time","core ${pair.mainCore}")
        //Check error data
        if (findErrorData(arrayOf(pair.dataCheckX, pair.dataCheckY, pair.dataCheckZ)[pair.mainCore], pointStart)) {
            throw Exception("DataError")
        }
        // integrate acceleration into speed and distance
        var ss = 0.0
        var vx = 0.0
        var sumTime = 0.0

        for (g in xbxb){
            val v = calV(vx, g)
            ss += calS(vx, g)
            sumTime += 0.01
            // Converts m/s to km/h: 27.78 m/s gives about 100.0.
            val speedCA = 3.6*v
            // Every mark is tested on every step; the time fields keep each mark from being
            // recorded twice.
            this.checkSsave(ss, sumTime, speedCA, speedTest)
            this.checkGPS(sumTime, ss, speedCA)
            vx = v
        }

        Log.i("result_time","60ft $time60ft")
        Log.i("result_time","50m $time50")
        Log.i("result_time","100m $time100")
        Log.i("result_time","201m $time201")
        Log.i("result_time","402m $time402")

        return true
    }
    /**
     * Copies indexes 0 through size/3 inclusive of each filtered axis, one more than the peak
     * searches use, and reports which axis has the largest max-minus-min. On equal ranges the
     * earlier axis wins: 0 for X, 1 for Y, 2 for Z. Example: ranges 0.8, 2.1 and 2.1 give 1.
     */
    private fun findMainCore(dataBwX: ArrayList<Double>, dataBwY: ArrayList<Double>,dataBwZ: ArrayList<Double>) : DataCheckMainCore {
        val datacorex = arrayListOf<Double>()
        val datacorey = arrayListOf<Double>()
        val datacorez = arrayListOf<Double>()
        val indexlimit = dataBwX.size*1000/3000
        for (i in 0..indexlimit){
            datacorex.add(dataBwX[i])
            datacorey.add(dataBwY[i])
            datacorez.add(dataBwZ[i])
        }
        val rangeX = abs(datacorex.maxOrNull()!!-datacorex.minOrNull()!!)
        val rangeY = abs(datacorey.maxOrNull()!!-datacorey.minOrNull()!!)
        val rangeZ = abs(datacorez.maxOrNull()!!-datacorez.minOrNull()!!)
        val ranges = arrayOf(rangeX,rangeY,rangeZ)
        val maxData = ranges.maxOrNull()!!
        var dataMaxMap = 0
        var flag = 1
        while (flag != 0){
            if (maxData == ranges[dataMaxMap]){
                flag = 0
            }
            else{
                dataMaxMap++
            }
        }
        return DataCheckMainCore(datacorex,datacorey,datacorez,dataMaxMap)
    }
    /**
     * Flags a run whose axis mean up to the launch is negative yet still above the last value of
     * the list; for example, a mean of -0.5 with a last value of -1.2 returns true. The sum takes
     * indexes pointStart down to 0 but divides by pointStart. When the list is exactly pointStart
     * long, the start index drops by one to stay inside it.
     */
    private fun findErrorData(data : ArrayList<Double>, pointStart : Int):Boolean{
        var error = false
        var mean = 0.0
        var indexmean =
            if(data.size == pointStart){
                pointStart -1
            }
            else{
                pointStart
            }
        for (i in indexmean downTo 0){
            mean += data[i]
        }
        mean /= pointStart
        val iLast = data.size-1
        val lastData = data[iLast]
        if(mean < 0){
            if(mean > lastData){
                error = true
            }
        }
        return error

    }
    /**
     * Slides a 20-sample window over the series, records each window's spread, and returns the
     * first window start whose spread times 1000, truncated to Int, is under vmod, or -1 if there
     * is none. For non-negative magnitudes, abs(abs(max)-abs(min)) is plain max-min. Example: a
     * spread of 0.0109 gives 10, which is not below a vmod of 10, while 0.0099 gives 9 and
     * qualifies.
     */
    private fun findPointStartAngel(dataXYZ:ArrayList<Double>):Int{
        val va = arrayListOf<Double>()
        val size = 20
        val list = mutableListOf<Double>() //it's empty list
        for (j in 0 until size){
            list.add(0.0)
        }
        var start = 0
        var vma = 0.0
        // With 300 samples the windows start at 0 to 279.
        while (start < (dataXYZ.size-size)) {
            for(i in 0 until size){
                list[i] = (dataXYZ[start+i])
            }
            var ty: Double = (list.maxOrNull())!!
            val tym: Double = abs(ty)
            ty = abs(list.minOrNull()!!)
            vma = tym-ty
            vma = abs(vma)
            va.add(abs(vma))
            start++
        }
        var startIndex = -1
        var flag = true
        Log.i("vmod","vmod $vmod")
        var index = 0
        for (spread in va){
            if(((spread*1000).toInt() < vmod) && flag){
                startIndex = index
                flag = false
            }
            index++
        }
        return startIndex
    }

    /**
     * Smooths with a 5-sample moving average, takes the spread of 300 sliding 20-sample windows,
     * then the spread of 240 windows over those spreads. It returns the first index of the
     * smallest second-level spread plus 4, the smoothing offset. It reads vfX2 up to index 318, so
     * it needs at least 333 samples.
     */
    private fun findPointStartData(dataXYZ:ArrayList<Double>):Int{
        val vfX2 = arrayListOf<Double>()
        val vfX3 = arrayListOf<Double>()
        for(i in 4 until dataXYZ.size-10){
            vfX2.add(((dataXYZ[i-4])+dataXYZ[i-3]+dataXYZ[i-2]+dataXYZ[i-1]+dataXYZ[i])/5)
        }
        val size = 20
        val va = arrayListOf<Double>()
        val list = mutableListOf<Double>() //it's empty list
        for (j in 0 until size){
            list.add(0.0)
        }
        var start = 0
        var vma = 0.0
        while (start < 300) {
            for(i in 0 until size){
                list[i] = (vfX2[start+i])
            }
            var ty: Double = (list.maxOrNull())!!
            val tym: Double = abs(ty)
            ty = abs(list.minOrNull()!!)
            vma = tym-ty
            vma = abs(vma)
            va.add(abs(vma))
            start++
        }
        var vfV = 0.0
        val list2 = mutableListOf<Double>() //it's empty list
        for (j in 0 until size){
            list2.add(0.0)
        }
        var j = 0
        while (j < 240) {
            for(i in 0 until size){
                list2[i] = va[j+i]
            }
            var ty: Double = list2.maxOrNull()!!
            val tym: Double = abs(ty)
            ty = abs(list2.minOrNull()!!)
            vfV = tym-ty
            vfV = abs(vfV)
            vfX3.add(abs(vfV))
            j++
        }
        // First position of the minimum second-level spread.
        var minValue = vfX3.minOrNull()!!
        j=0
        var flag = 1
        while ( flag != 0) {
            if (minValue == vfX3[j]) {
                flag = 0
            } else {
                j++
            }
        }
        return j+4
    }
    /**
     * Keeps the value as text, with an empty second field.
     */
    private fun save(name:String,data:Double){
        val time : String = data.toString()
        this.timeTest.add(TimeTest(time,""))
    }
    /**
     * Stores the run time as text together with the gps string.
     */
    private fun save(name:String,gps:String,timeRun:Double,distance:Double){
        this.timeTest.add(TimeTest(timeRun.toString(),gps))
    }
    private fun saveV(name:String,gps:String,timeRun:Double,distance:Double){
    }
    /**
     * Records the time of the largest unrecorded distance mark that the total distance s has
     * passed. The else-if chain records at most one mark per call, so marks passed in the same
     * step are caught on the following steps. Any exception, such as a stored value that will not
     * parse as a number, is logged and swallowed, which leaves that time at 0.0 so it is retried
     * on the next step.
     */
    private fun checkSsave (s:Double, sumTime:Double, speedCA:Double,speedTest: Double){
        try {
            if (s >= 2000.0 && time2000 == 0.0){
                // The time in seconds is the 402 m time plus the stored value read as
                // milliseconds: time402 of 10.5 and "2500" give 13.0.
                time2000 = ((time402*1000.0)+(Adapter_Data.Read(mcontext,table_timerun,column_timerun[2]).toDouble())) / 1000
                saveall(5, 2000.0, time2000)
            }
            else if(s >= 1500.0 && time1500 == 0.0) {
                time1500 = ((time402 * 1000.0) + (Adapter_Data.Read(mcontext, table_timerun, column_timerun[1]).toDouble())) / 1000
                saveall(4, 1500.0, time1500)
            }
            else if (s >= 1000.0 && time1000 == 0.0){
                time1000 = ((time402*1000.0)+(Adapter_Data.Read(mcontext,table_timerun,column_timerun[0]).toDouble())) / 1000
                saveall(3, 1000.0, time1000)
            }
            else if (s >= 402.0 && time402 == 0.0){
                time402 = sumTime
                saveall(2, 402.0, time402)
                Log.i("savetime","402m $time402")
            }
            else if (s >= 201.00 && time201 == 0.0){
                time201 = sumTime
                saveall(1, 201.0, time201)
                Log.i("savetime","201m $time201")
            }
            else if (s >= 100.0 && time100 == 0.0){
                time100 = sumTime
                saveall(0, 100.0, time100)
                Log.i("savetime","100m $time100")
            }
            else if (s >= 50.0 && time50 == 0.0){
                time50 = sumTime
                saveall(15, 50.0, time50)
                Log.i("savetime","50m $time50")
            }
            else if (s >= 18.288 ){
                if(time60ft == 0.0) {
                    time60ft = sumTime
                    saveall(16, 18.288, time60ft)
                    Log.i("savetime","60ft $time60ft")
                }
            }
        }
        catch (e: Exception) {
            Log.i("savetime","error")
        }
    }

    /**
     * Writes the distance with no decimals and the time with three (402.0 becomes "402" and 5.2349
     * becomes "5.235") into row table of table_time_slip, only when that row's column 3 is not
     * "-".
     */
    private fun saveall (table: Int, s : Double?, sumtime : Double?){
        val tmp = Adapter_Data.Read(mcontext,table_time_slip[table],column_time_slip[3])
        val distance = String.format("%.0f", s)
        val sumt = String.format("%.3f", sumtime)
        if(tmp!="-"){
            Adapter_Data.Save(mcontext,table_time_slip[table],column_time_slip[0],distance)//distance
            Adapter_Data.Save(mcontext,table_time_slip[table],column_time_slip[1],sumt)//timerun
        }
    }
    /**
     * Works like saveall, plus the speed column; checkGPS passes the mark speed, not the measured
     * one.
     */
    private fun saveallGPS (table: Int, s : Double?, sumtime : Double?, speed : Double?){
        val tmp = Adapter_Data.Read(mcontext,table_time_slip[table],column_time_slip[3])
        val ss = String.format("%.0f", s)
        val sumt = String.format("%.3f", sumtime)
        val speedd = String.format("%.0f", speed)
        if(tmp!="-"){
            Adapter_Data.Save(mcontext,table_time_slip[table],column_time_slip[0],ss)//distance
            Adapter_Data.Save(mcontext,table_time_slip[table],column_time_slip[1],sumt)//timerun
            Adapter_Data.Save(mcontext,table_time_slip[table],column_time_slip[2],speedd)//speed
        }
    }
    /**
     * Follows the same scheme as checkSsave for speed marks: the highest unrecorded km/h mark
     * reached gets the elapsed time and the current distance, one mark per call.
     */
    private fun checkGPS (sumTimeGPS:Double,s:Double,speedCA: Double){
        if (speedCA >= 200.0 && timeGPS_200==0.0){
            timeGPS_200 = sumTimeGPS
            saveallGPS(14,s,timeGPS_200,200.0 )
            Log.i("time","GPS200 $timeGPS_200")
        }
        else if (speedCA >= 180.0 && timeGPS_180==0.0){
            timeGPS_180 = sumTimeGPS
            saveallGPS(13,s,timeGPS_180,180.0 )
            Log.i("time","GPS180 $timeGPS_180")
        }
        else if (speedCA >= 160.0 && timeGPS_160==0.0){
            timeGPS_160 = sumTimeGPS
            saveallGPS(12,s,timeGPS_160,160.0 )
            Log.i("time","GPS160 $timeGPS_160")
        }
        else if (speedCA >= 140.0 && timeGPS_140==0.0){
            timeGPS_140 = sumTimeGPS
            saveallGPS(11,s,timeGPS_140,140.0 )
            Log.i("time","GPS140 $timeGPS_140")
        }
        else if (speedCA >= 120.0 && timeGPS_120==0.0){
            timeGPS_120 = sumTimeGPS
            saveallGPS(10,s,timeGPS_120,120.0 )
            Log.i("time","GPS120 $timeGPS_120")
        }
        else if (speedCA >= 100.0 && timeGPS_100==0.0){
            timeGPS_100 = sumTimeGPS
            saveallGPS(9,s,timeGPS_100,100.0 )
            Log.i("time","GPS100 $timeGPS_100")
        }
        else if (speedCA >= 80.0 && timeGPS_80==0.0){
            timeGPS_80 = sumTimeGPS
            saveallGPS(8,s,timeGPS_80,80.0 )
            Log.i("time","GPS80 $timeGPS_80")
        }
        else if (speedCA >= 60.0 && timeGPS_60==0.0){
            timeGPS_60 = sumTimeGPS
            saveallGPS(7,s,timeGPS_60,60.0 )
            Log.i("time","GPS60 $timeGPS_60")
        }
        else if (speedCA >= 40.0 && timeGPS_40==0.0){
            timeGPS_40 = sumTimeGPS
            saveallGPS(6,s,timeGPS_40,40.0 )
            Log.i("time","GPS40 $timeGPS_40")
        }

    }
}
