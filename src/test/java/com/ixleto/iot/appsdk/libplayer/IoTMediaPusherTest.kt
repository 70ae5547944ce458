package com.ixleto.iot.appsdk.libplayer

import com.ixleto.iot.appsdk.libplayer.push.IoTPushStatusListener
import com.ixleto.iot.appsdk.libplayer.push.PushErrorEnum
import com.ixleto.iot.appsdk.libplayer.push.PushStateEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.camera.CameraMedia
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

@RunWith(RobolectricTestRunner::class)
class IoTMediaPusherTest {
    @get:Rule
    val cam = PlayerTestCamera()
    private val states = CopyOnWriteArrayList<Pair<PushStateEnum, Int>>()
    private lateinit var pusher: IoTMediaPusher

    @Before
    fun setUp() {
        pusher = IoTMediaPusher(RuntimeEnvironment.getApplication(), cam.device(), null)
        pusher.setPushStatusListener(object : IoTPushStatusListener {
            override fun onStatusChange(status: PushStateEnum, code: Int) {
                states.add(status to code)
            }
        })
    }

    @After
    fun tearDown() {
        pusher.release()
        // The release holds a coroutine worker until the main looper takes the renderer down; run
        // the looper until it is through, or the held workers starve later tests on 2 cores.
        val field = { name: String -> IoTMediaPusher::class.java.getDeclaredField(name).apply { isAccessible = true } }
        PlayerTestCamera.awaitOnMain {
            true.takeIf { field("playerChannel").get(pusher) == null && !(field("lock").get(pusher) as ReentrantLock).isLocked }
        }
    }

    private fun await(state: PushStateEnum) = PlayerTestCamera.awaitOnMain { states.firstOrNull { it.first == state } }

    @Test
    fun talkOpensWhenTheCameraReportsItsTalkChannelAndItsStopFreesTheCamerasSlot() {
        pusher.startPush()
        assertEquals(0, await(PushStateEnum.STATE_SUCCESS).second)
        pusher.stopPush()
        await(PushStateEnum.STATE_IDLE)
        // The camera serves one talk at once; another phone can talk once this one's stop reaches it.
        PlayerTestCamera.awaitOnMain { true.takeIf { CameraMedia.talks(cam.camera).isEmpty() } }
    }

    @Test
    fun talkIsRefusedAtTheCamerasLimit() {
        CameraMedia.talkLimit = 0
        pusher.startPush()
        assertEquals(PushErrorEnum.ERROR_P2P_MAX_LIMIT.value, await(PushStateEnum.STATE_ERROR).second)
    }
}
