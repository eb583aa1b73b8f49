/*
 * Turns accelerometer and angle samples into a forward-acceleration trace, then combines that
 * trace with GPS speed and distance lists to time a run to fixed distances and speeds. dataGsensor
 * picks an axis from the mounting angle, low-pass filters it with Butterworth, removes the gravity
 * share and fixes the sign, then hands the result to a callback. calFinalCrossGGPS aligns the GPS
 * lists with shiftGPS and finds the run start in the acceleration. For each gap between GPS fixes,
 * checkSsave and checkGPS locate crossings by integrating the 0.01 s acceleration samples inside
 * that gap. Crossings are written through saveall, which uses the Context stored by an earlier
 * dataGsensor call on the same instance.
 */
package com.jaltavo.superconnext.source

import android.content.Context

class CalGSensor2{
    /**
     * Crossing time for each distance mark. 0.0 means the mark is not yet found, and
     * calFinalCrossGGPS resets all of them at the start of each run.
     */
    private var time100 = 0.0
    private var time201   = 0.0
    private var time402   = 0.0
    private var time1000 = 0.0
    private var time1500 = 0.0
    private var time2000 = 0.0
    private var time50 = 0.0
    private var time60ft= 0.0


    /**
     * Crossing time for each speed mark in km/h, using the same 0.0 meaning as the distance times.
     */
    private var timeGPS_40 = 0.0
    private var timeGPS_60 = 0.0
    private var timeGPS_80 = 0.0
    private var timeGPS_100 = 0.0
    private var timeGPS_120 = 0.0
    private var timeGPS_140 = 0.0
    private var timeGPS_160 = 0.0
    private var timeGPS_180 = 0.0
    private var timeGPS_200 = 0.0

    /**
     * Set by dataGsensor and read by saveall, so it stays null until dataGsensor has run.
     */
    private var mcontext: Context? = null

    /**
     * saveall selects a table by index: 0 to 5 are the distance marks 100 to 2000, 6 to 14 are the
     * speeds 40 to 200, 15 is the 50 mark and 16 is the 60 ft mark.
     */
    internal var table_time_slip = arrayOf("d_100","d_201","d_402","d_1000","d_1500","d_2000","g_40","g_60","g_80","g_100","g_120","g_140","g_160","g_180","g_200","d_50","d_60ft")
    /**
     * saveall writes indexes 0 to 2 and only reads index 3, which it uses as a gate.
     */
    internal var column_time_slip = arrayOf("distane","TimeRun","speed","RPM","AFR","Temp")

    fun dataGsensor(context: Context, Gx: ArrayList<Double>, Gz: ArrayList<Double>, Ga: ArrayList<Double>, dataG: (ArrayList<Double>) -> Unit) {
        try {
            mcontext = context
            // Needs at least 300 angle samples. With fewer, findPointStartAngel throws, the catch
            // below swallows the exception, and dataG is never called.
            val startPointAngle: Double = findPointStartAngel(Ga)
            val outG = ArrayList<Double>()
            var result = ArrayList<Double>()

            //trans g xy to direct xy

            var setAxis = -1
            // Angles within 25° of ±90 use Gz (axis 1). Angles within 25° of 0 or ±180 use Gx
            // (axis 0). For example, 80 selects Gz and 170 selects Gx.
            if ((startPointAngle > (90 - 25) && startPointAngle < (90 + 25)) || (startPointAngle > -(90 + 25) && startPointAngle < -(90 - 25)))
                setAxis = 1
            else if ((startPointAngle > (180 - 25) && startPointAngle <= 180) || (startPointAngle >= -180 && startPointAngle < -(180 - 25)) || (startPointAngle >= 0 && startPointAngle <= 25) || (startPointAngle >= -25 && startPointAngle <= 0))
                setAxis = 0

            val angleRad = Math.PI / 180 * startPointAngle
            val sinAngle = Math.sin(angleRad)
            val cosAngle = Math.cos(angleRad)
            // Row 0 serves Gx: subtract the sin share of gravity, then divide by cos. Row 1 serves
            // Gz: subtract the cos share, then divide by sin.
            val ANG = arrayOf(arrayOf(sinAngle, cosAngle), arrayOf(cosAngle, sinAngle))

            // When the angle lies outside both bands, result stays empty and dataG receives an
            // empty list.
            if(setAxis!=-1) {
                // 0.01 s samples (100 Hz) with a 0.5 Hz cutoff. The filtered list can be shorter
                // than the input because spikes are dropped.
                val filteredG = Butterworth(arrayOf(Gx, Gz)[setAxis], 0.01, 0.5)
                val fixG = cutG(ANG[setAxis][0], filteredG)
                for(i in fixG.indices)
                {
                    // For a positive start angle the sign is flipped. At 90° this gives (Gz − 0) /
                    // 1 · −1.
                    if(startPointAngle>0)
                        outG.add(fixG[i]/ ANG[setAxis][1] * -1)
                    else
                        outG.add(fixG[i]/ ANG[setAxis][1] )
                }

                var sumGx = 0.0
                // Integer percentage over an inclusive range. With 1000 samples, totalround is 300
                // and indices 0..300 (301 values) are summed.
                var totalround = outG.size * 30 / 100
                for (i in 0..totalround) {
                    sumGx += outG[i]
                }
                // Inverts the whole trace when its first 30 % sums negative, so the early part of
                // the run comes out non-negative.
                if (sumGx < 0)
                    for(i in outG)
                        result.add(-1*i)
                else
                for (i in outG)
                    result.add(i)

            }
            dataG(result)
        }
        catch (e : java.lang.Exception)
        {

        }
    }

    /**
     * Subtracts the gravity share a·9.81 from every sample and returns a new list.
     */
    private fun cutG(a: Double, dataXZ: ArrayList<Double>):ArrayList<Double>
    {
        val plusg = a * 9.81
       var  datsXZgFix  = ArrayList<Double>()
        for(i  in dataXZ.indices)
        {
            datsXZgFix.add(dataXZ[i]  -  plusg)
        }
        return datsXZgFix
    }

    /**
     * g must be indexed on the same 0.01 s positions as v and s, because one index walks all
     * three. Results are only saved, not returned.
     */
    fun calFinalCrossGGPS(g: ArrayList<Double>, v: ArrayList<Double>, s: ArrayList<Double>) {
        time60ft = 0.0
        time50 = 0.0
        time100 = 0.0
        time201 = 0.0
        time402 = 0.0
        time1000 = 0.0
        time1500 = 0.0
        time2000 = 0.0

        timeGPS_40 = 0.0
        timeGPS_60 = 0.0
        timeGPS_80 = 0.0
        timeGPS_100 = 0.0
        timeGPS_120 = 0.0
        timeGPS_140 = 0.0
        timeGPS_160 = 0.0
        timeGPS_180 = 0.0
        timeGPS_200 = 0.0


        var gpsPointNumber = 0
        var timeCount = 0.0
        var classAxis = ArrayList<dataGPSforCal>()
        // Entries before the first GPS fix carry -1.1 in every field. Later entries carry fix
        // values taken from the second fix onward.
        val classAxislGPS = shiftGPS(v, s)

        // first sample above 3 g; the loop is left by jumping the index past the end of g
        var i_start_m_wait = 0
        var index = 0
        while (index < g.size) {
            // Only the first sample above 3 marks the launch. If none exceeds 3, i_start_m_wait
            // stays 0.
            if (g[index] > 3.0) {
                i_start_m_wait = index
                // Setting index to the size of g ends the scan after the first sample above 3 g.
                index = g.size
            }
            index++
        }

        var i_start_run = 0
        // Walks back from the launch to the nearest negative sample and treats it as the run
        // start. If none is found, the start is index 0.
        for (i in i_start_m_wait downTo 1) {
            if (g[i] < 0) {
                i_start_run = i
                break
            }
        }

        // -1.1 marks "no time offset found yet".
        var timeLoop_S_plus_timestartRun = -1.1

        for(i in i_start_run until classAxislGPS.size)
        {

            if(classAxislGPS[i].s != -1.1) {
                if (timeLoop_S_plus_timestartRun == -1.1)
                    // Time from run start to the first valid fix, minus one step. For example,
                    // with i_start_run 10 and the first fix at 25, timeCount is 0.15 and the
                    // offset is 0.14.
                    timeLoop_S_plus_timestartRun = timeCount - 0.01

                // t becomes the fix's ordinal from the run start. calFollowS and calFollowV add it
                // directly to the offset and the step times. Fixes before i_start_run keep t =
                // 0.0.
                classAxislGPS[i].t  = gpsPointNumber.toDouble()
                gpsPointNumber += 1
            }
            timeCount = timeCount + 0.01

        }

        var subS =  ArrayList<Double>()
        var ii = 0
        var iiDone = 0



        for (i in 0 until classAxislGPS.size) //cal all point
        {
            if(classAxislGPS[i].s != -1.1) { //เช็คงานก่อน
                ii = i
                // Collects only the acceleration samples strictly between the previous fix and
                // this one.
                for (ix in iiDone+1 until ii)
                    subS.add(g[ix])


                // On the first fix iiDone is 0, so the previous endpoint is entry 0, which holds
                // -1.1 values whenever the first fix is not at index 0.
                checkSsave(classAxislGPS[iiDone].s,classAxislGPS[i].s,classAxislGPS[iiDone].t, classAxislGPS[ii].t, classAxislGPS[iiDone].v, classAxislGPS[i].v, subS,  timeLoop_S_plus_timestartRun)
                checkGPS(classAxislGPS[iiDone].s,classAxislGPS[ii].s,classAxislGPS[iiDone].t, classAxislGPS[ii].t, classAxislGPS[iiDone].v, classAxislGPS[i].v, subS, timeLoop_S_plus_timestartRun)

                subS  =  ArrayList<Double>()
                iiDone = ii
            }
        }


    }

    /**
     * Only writes when the stored value in column 3 of the chosen table is not "-". Distance and
     * speed are rounded to whole numbers; time keeps three decimals.
     */
    private fun saveall(number_table :Int,distane : Double?,timerun : Double?,speed : Double?)
    {
        val storedRpm = Adapter_Data.Read(mcontext, table_time_slip[number_table],column_time_slip[3])
        val distaneINT = String.format("%.0f",distane)
        val timerunINT = String.format("%.3f",timerun)
        val speedINT = String.format("%.0f",speed)
        if(storedRpm != "-") {
            Adapter_Data.Save(mcontext, table_time_slip[number_table], column_time_slip[0], distaneINT)
            Adapter_Data.Save(mcontext, table_time_slip[number_table], column_time_slip[1], timerunINT)
            Adapter_Data.Save(mcontext, table_time_slip[number_table], column_time_slip[2], speedINT)
        }
    }

    /**
     * Tests marks from the largest down and returns after the first match, so one gap records at
     * most one mark. A smaller mark skipped here is taken on a later gap, where its target lies
     * below s0; calFollowS then integrates forward and stops after one step.
     */
    private fun checkSsave(
        s0:Double,s1:Double,
         time0: Double,  time1: Double,
         v0: Double,  v1: Double, subS: ArrayList<Double>, timeLoop_S_plus_timestartRun: Double) {

        if ( s1 >= 2000  && time2000 == 0.0) {

            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,2000.0)


            time2000 = dataCal.t
            val speedcal = dataCal.v

            saveall(5,2000.0,time2000, speedcal)

            return
        }

        if ( s1 >= 1500 && time1500 == 0.0)  {
            val dataCal =  calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,1500.0)
            time1500 =dataCal.t
            val speedcal = dataCal.v
            saveall(4,1500.0,time1500, speedcal)
            return
        }

        if ( s1 >= 1000 && time1000 == 0.0) {
            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,1000.0)
                time1000 = dataCal.t
            val speedcal = dataCal.v
                saveall(3,1000.0,time1000, speedcal)
            return
        }

        if ( s1 >= 402.0 && time402 == 0.0) {
            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,402.0)
            time402 = dataCal.t

            val speedcal = dataCal.v
            saveall(2,402.0,time402,speedcal)
            return
        }

        if ( s1 >= 201  && time201 == 0.0)
        {
            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,201.0)
            time201 = dataCal.t
            val speedcal = dataCal.v

            saveall(1,201.0,time201,speedcal)
            return
        }

        if (  s1 >= 100 && time100 == 0.0) {
            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,100.0)
            time100 = dataCal.t
            val speedcal = dataCal.v

            saveall(0,100.0,time100,speedcal)
            return
        }


        if (  s1 >= 50 && time50 == 0.0)
        {
            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,50.0)
            time50 = dataCal.t
            val speedcal = dataCal.v

            saveall(15,50.0,time50,speedcal)
            return
        }

        // 18.288 m is 60 ft.
        if (  s1 >= 18.288 && time60ft == 0.0)
        {
            val dataCal = calFollowS(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,18.288)
            time60ft = dataCal.t
            val speedcal = dataCal.v

            saveall(16,18.288,time60ft,speedcal)

            return
        }

    }

    /**
     * Same largest-first, one-mark-per-gap order as checkSsave, but the test uses the speed at the
     * end of the gap.
     */
    private fun checkGPS(
            s0:Double, s1:Double,
            time0: Double,  time1: Double,
            v0: Double,  v1: Double, subS: ArrayList<Double>, timeLoop_S_plus_timestartRun: Double)
    {

        // v is scaled by 3.6 to compare with the km/h marks.
        val GPSkmh1 = v1 * 3.6

        if (GPSkmh1 >= 200.0  && timeGPS_200 == 0.0) {

            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,200.0)
            timeGPS_200 = dataCal.t

            val distancecal = dataCal.v

            // For speed marks the interpolated distance goes into the distance column and the mark
            // itself into the speed column.
            saveall(14,distancecal,timeGPS_200,200.0)

            return
        }

        if (GPSkmh1 >= 180.0  && timeGPS_180 == 0.0)
        {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,180.0)
            timeGPS_180 = dataCal.t
            val distancecal = dataCal.v

            saveall(13,distancecal,timeGPS_180,180.0)

            return
        }

        if (GPSkmh1 >= 160.0  && timeGPS_160 == 0.0)
        {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,160.0)
            timeGPS_160 = dataCal.t
            val distancecal = dataCal.v

            saveall(12,distancecal,timeGPS_160,160.0)

            return
        }

        if (GPSkmh1 >= 140.0  && timeGPS_140 == 0.0)
        {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,140.0)
            timeGPS_140 = dataCal.t
            val distancecal = dataCal.v

            saveall(11,distancecal,timeGPS_140,140.0)
            return
        }

        if (GPSkmh1 >= 120.0  && timeGPS_120 == 0.0)
        {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,120.0)
            timeGPS_120 = dataCal.t
            val distancecal = dataCal.v

            saveall(10,distancecal,timeGPS_120,120.0)


            return
        }
        if (GPSkmh1 >= 100.0  && timeGPS_100 == 0.0)  {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,100.0)
            timeGPS_100 = dataCal.t
            val distancecal = dataCal.v

            saveall(9,distancecal,timeGPS_100,100.0)

            return
        }

        if (GPSkmh1 >= 80.0  && timeGPS_80 == 0.0)
        {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,80.0)
            timeGPS_80 = dataCal.t
            val distancecal = dataCal.v
            saveall(8,distancecal,timeGPS_80,80.0)

            return
        }

        if (GPSkmh1 >= 60.0  && timeGPS_60 == 0.0)
        {
            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,60.0)
            timeGPS_60 = dataCal.t
            val distancecal = dataCal.v
            saveall(7,distancecal,timeGPS_60,60.0)

            return
        }

        if (GPSkmh1 >= 40.0  && timeGPS_40 == 0.0)
        {

            val dataCal = calFollowV(s0, s1,time0,time1,v0,v1,subS,timeLoop_S_plus_timestartRun,40.0)
            timeGPS_40 = dataCal.t

            val distancecal =  dataCal.v

            saveall(6,distancecal,timeGPS_40,40.0)

            return
        }
    }

    /**
     * Steps from whichever gap end is nearer the target. Example: s0 = 95, v0 = 25 m/s, g = 0,
     * target 100: 5 < s1 − 100 picks the forward loop. Each step adds 0.25 m, so 20 steps reach
     * 100. The result is 90 km/h at time0 + offset + 0.2.
     */
    private fun calFollowS(s0: Double,s1: Double, time0: Double,time1: Double,
                                v0: Double, v1: Double,g: ArrayList<Double>,
                                timeLoop_S_plus_timestartRun: Double,Distance: Double
    ): SpeedTestCAL
    {
        var counttime = 0.0
        var countStartS = s0
        var countStartV = v0
        // Returned unchanged when no step reaches the target, including when g is empty.
        var returnData = SpeedTestCAL(3.6,time0)
        if(Distance - s0 < s1 - Distance) {
            var compSpeed: Double
            for (i in 0 until g.size) {
                compSpeed = calV(countStartV, g[i])
                countStartS += calS(countStartV, g[i])
                counttime += 0.01
                if (countStartS >= Distance) {
                    returnData = SpeedTestCAL(compSpeed*3.6, (time0 + timeLoop_S_plus_timestartRun + counttime))
                    break
                }else
                    countStartV = compSpeed

            }
        } else {
            countStartS = s1
            countStartV = v1
            var compSpeed: Double
            for (i in g.size - 1 downTo 0) {
                compSpeed = calVReverse(countStartV, g[i])
                // Going backward, the distance of each step is computed from the later speed
                // before it is replaced.
                countStartS -= calS(countStartV, g[i])
                counttime -= 0.01
                if (countStartS <= Distance) {
                    // counttime is negative here. The +0.01 moves the result to the end of the
                    // step that crossed the target.
                    returnData = SpeedTestCAL(compSpeed*3.6, (time1 + timeLoop_S_plus_timestartRun + counttime + 0.01))
                    break
                }
                else
                    countStartV = compSpeed
            }
        }
        return returnData
    }

    /**
     * Returns the distance and time at which the integrated speed reaches Speed (km/h). Example:
     * v0 = 20 m/s (72 km/h), v1 = 30 (108), Speed 80, g = 5: 8 < 28 picks the forward loop. Each
     * step adds 0.05 m/s, and step 45 gives 22.25 m/s (80.1 km/h), so the time is time0 + offset +
     * 0.45.
     */
    private fun calFollowV(
            s0: Double, s1: Double, time0: Double, time1: Double,
            v0: Double, v1: Double, g: ArrayList<Double>,
            timeLoop_S_plus_timestartRun: Double, Speed: Double
    ): SpeedTestCAL {
        // Returned when no step reaches Speed. The first value then holds v1 rather than a
        // distance.
        var returnData = SpeedTestCAL(v1,time0)
        var countStartS = s0
        var countStartV = v0
        var countTime = 0.0

        if(Speed - (v0 * 3.6) < (v1*3.6) -  Speed) {
            var compSpeed: Double
            var i = 0
            while (i < g.size) {
                compSpeed = calV(countStartV, g[i])

                countStartS += calS(countStartV, g[i])
                countTime += 0.01

                if (compSpeed * 3.6 >= Speed) {
                    returnData = SpeedTestCAL(countStartS, (time0 + timeLoop_S_plus_timestartRun + countTime))
                    break
                }

                countStartV = compSpeed
                i+=1
            }

        }else
        {
            var distaceFollowFinish = s1
            var countStartV = v1
            var compSpeed : Double
            var i = g.size - 1

            while (i >= 0) {
                compSpeed = calVReverse(countStartV, g[i])
                distaceFollowFinish -= calS(countStartV, g[i])
                countTime -= 0.01

                if (compSpeed * 3.6 <= Speed) {

                    returnData = SpeedTestCAL(distaceFollowFinish, (time1 + timeLoop_S_plus_timestartRun + countTime+ 0.01))
                    break
                }

                countStartV = compSpeed
                i-=1
            }
        }

        return returnData
    }

    /**
     * Midpoint of the range of the first 300 angles. For example, a minimum of 80 and a maximum of
     * 100 give 90. Throws when fewer than 300 samples exist.
     */
    private fun findPointStartAngel( dataAngle: ArrayList<Double>) : Double
    {
        val SampleAngle = 300
        var dataforcal = ArrayList<Double>()
        for(i in 0 until SampleAngle)
            dataforcal.add(dataAngle[i])
        return (dataforcal.maxOrNull()!! + dataforcal.minOrNull()!!)/2
    }

    private fun calV(v: Double, g: Double): Double {
        return v + (g * 0.01)
    }

    /**
     * Distance over one 0.01 s step under constant acceleration: v·dt + ½·g·dt².
     */
    private fun calS(v: Double, g: Double): Double {
        return v * 0.01 + g / 2 * Math.pow(0.01, 2.0)
    }

    private fun calVReverse(v: Double, g: Double): Double {
        return v - (g * 0.01)
    }
    /**
     * Shifts the fix values back so that the second valid fix lands at the position of the first.
     * Example: v = [-1.1, -1.1, 5, -1.1, 6, 7] gives -1.1, -1.1, (6), (7), -1.1, -1.1. The output
     * matches v in length only when at least two valid fixes exist; with fewer, nothing is added
     * from the first fix onward.
     */
    fun shiftGPS(v: ArrayList<Double>, s: ArrayList<Double>): ArrayList<dataGPSforCal> {
        var IndexS1 = -1
        var IndexS2 = -1
        var returnArray = ArrayList<dataGPSforCal>()
        for (i in 0 until v.size) {
            if (v[i] != -1.1) {
                if (IndexS1 == -1)
                    IndexS1 = i
                else if (IndexS2 == -1) {
                    IndexS2 = i
                    break
                }
            }
        }
        var countInt = 0
        for (i in v.indices) {

            // Positions whose shifted source would run past the end of v are filled with the -1.1
            // marker.
            if (i >= IndexS1 && (countInt + IndexS2) <= v.size - 1) {
                if (IndexS2 != -1) {
                    // The first list's value goes into field v and the second list's value into
                    // field s.
                    returnArray.add(dataGPSforCal(v[countInt + IndexS2], s[countInt + IndexS2],0.0))
                    countInt += 1
                }
            }
            else
                returnArray.add(dataGPSforCal(-1.1,-1.1,-1.1))
        }
        return returnArray
    }

    /**
     * Zero-phase second-order low-pass filter: a forward pass followed by a backward pass over the
     * forward output. Throws on an input with no kept samples.
     */
    fun Butterworth(
            indataNG: ArrayList<Double>,
            deltaTimeinsec: Double,
            CutOff: Double
    ): ArrayList<Double> {
        var indataK = ArrayList<Double>()
        for (i in 0 until indataNG.size) {
            // Values above 100 are dropped. Except at index 0, and once at least two values are
            // kept, the last kept value is repeated in their place.
            if (!(indataNG[i] > 100)) {
                indataK.add(indataNG[i])
            } else {
                if (!(i == 0))
                    if (indataK.size > 1)
                        indataK.add(indataK[indataK.size - 1])
            }
        }
        val Samplingrate = 1 / deltaTimeinsec
        val PI = 3.14159265358979
        val dataSize = indataK.size
        val endindex = dataSize - 1

        // input padded with two samples on each side
        var dat2 = ArrayList<Double>()
        for (i in 0..dataSize + 3) {
            dat2.add(0.0)
        }
        for (i in 0 until endindex) {
            dat2[i + 2] = indataK[i]
        }
        // Two copies of the first and last kept value pad each end so the filter starts and ends
        // at those levels.
        dat2[0] = indataK[0]
        dat2[1] = indataK[0]
        dat2[dataSize + 1] = indataK[endindex]
        dat2[dataSize + 2] = indataK[endindex]

        // second-order low-pass coefficients
        val wc = Math.tan(PI * CutOff / Samplingrate)
        val k2 = wc * wc
        val a0 = k2 / (1.414213562 * wc + 1 + k2)
        val a1 = 2 * a0
        val k3 = a1 / k2
        val b1 = -2 * a0 + k3
        val b2 = 1 - a1 - k3

        // forward pass
        var datYt = ArrayList<Double>()
        for (i in 0..dataSize + 3) {
            datYt.add(0.0)
        }
        datYt[0] = indataK[0]
        datYt[1] = indataK[0]
        // Forward recursion over positions 2..dataSize, using the two previous inputs and outputs.
        for (s in 2 until dataSize + 1) {
            datYt[s] = a0 * dat2[s] + a1 * dat2[s - 1] + a0 * dat2[s - 2] + b1 * datYt[s - 1] + b2 * datYt[s - 2]
        }
        datYt[dataSize + 1] = datYt[dataSize]
        datYt[dataSize + 2] = datYt[dataSize]

        // backward pass over the forward result
        var datZt = ArrayList<Double>()
        for (i in 0..dataSize + 1) {
            datZt.add(0.0)
        }
        // Seeds the backward pass from the padded tail of the forward output.
        datZt[endindex] = datYt[dataSize + 1]
        datZt[dataSize] = datYt[dataSize + 2]
        for (t in -endindex + 1..0) {
            // Output position j reads forward positions j+2 to j+4 and the two later backward
            // values, stepping from endindex − 1 down to 0.
            datZt[-t] = a0 * datYt[-t + 2] + a1 * datYt[-t + 3] + a0 * datYt[-t + 4] + b1 * datZt[-t + 1] + b2 * datZt[-t + 2]
        }

        //copy output into result
        for (i in 0..endindex) {
            // Overwrites indataK in place and returns that same list.
            indataK[i] = datZt[i]
        }

        return indataK
    }
}
