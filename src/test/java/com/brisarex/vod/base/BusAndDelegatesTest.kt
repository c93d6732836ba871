/*
 * Exercises event buses, a ViewModel launch helper, DataHolder and two property delegates under
 * Robolectric. The bus tests subscribe, post, and check that each event is delivered by type, and
 * only while the owning activity lives. sendNow waits for the send job and then drains the main
 * looper, so receivers have run before any assertion. The delegate tests use the nested Args
 * fragment and Props class. RxBus, RefreshBus and AnyBus are objects whose state outlives a single
 * test.
 */
package com.brisarex.vod.base

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.brisarex.vod.delegate.AbsProperties
import com.brisarex.vod.ext.launch
import com.brisarex.vod.waitForMainLooper
import com.garvefen.base.event.RxBus
import com.garvefen.base.util.DataHolder
import com.garvefen.base.util.FragmentArgumentDelegate
import com.garvefen.core.bus.BaseBus
import com.pelnemex.mom.bus.RefreshBus
import com.pelnemex.mom.event.RefreshEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** RxBus, BaseBus/RefreshBus, a view model's launch, DataHolder, FragmentArgumentDelegate and PropertiesDelegate. */
@RunWith(RobolectricTestRunner::class)
class BusAndDelegatesTest {

    /**
     * A bus over Any lets one bus carry both Strings and Numbers, so receivers must filter by
     * class.
     */
    object AnyBus : BaseBus<Any>()

    /**
     * The property names double as the argument bundle keys, as the later read of "count" relies
     * on.
     */
    class Args : Fragment() {
        var title: String by FragmentArgumentDelegate()
        var count: Int by FragmentArgumentDelegate()
        var owner: Any by FragmentArgumentDelegate()
    }

    /**
     * decodeKey is backed by the properties file at path, through prop.
     */
    class Props(path: String) : AbsProperties(path) {
        var decodeKey by prop
    }

    /**
     * send returns a job; join blocks until it is sent, then 50 ms of main looper lets main-thread
     * receivers run.
     */
    private fun <E : Any> BaseBus<E>.sendNow(e: E) {
        runBlocking { send(e).join() }
        waitForMainLooper(50)
    }

    @Test
    fun busesDeliverByTypeWhileTheOwnerLives() {
        // post(1) is an Int, so the String stream must skip it and see only "a".
        val strings = RxBus.toObservable(String::class.java).test()
        RxBus.post(1)
        RxBus.post("a")
        strings.assertValues("a")
        // A subscriber added after "a" was posted sees only "b", so RxBus does not replay earlier
        // events.
        RxBus.toObservable(String::class.java).test().also { RxBus.post("b") }.assertValues("b")
        strings.dispose()

        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val got = mutableListOf<Any>()
        RefreshBus.receive(owner.get(), RefreshEvent::class.java) { got += it }
        AnyBus.receive(owner.get(), String::class) { got += it }
        AnyBus.receive(owner.get(), Number::class) { got += it }
        RefreshBus.sendNow(RefreshEvent())
        AnyBus.sendNow(1)
        AnyBus.sendNow("s")
        // Each typed receiver got only its own type, in send order; the Int arrives boxed as
        // Integer.
        assertEquals(listOf(RefreshEvent::class.java, Integer::class.java, String::class.java), got.map { it.javaClass })
        // Destroying the owner unbinds all three receivers, so the later sends leave got at three
        // entries.
        owner.destroy()
        RefreshBus.sendNow(RefreshEvent())
        AnyBus.sendNow("t")
        AnyBus.sendNow(2)
        assertEquals(3, got.size)
    }

    /** A view model's launch runs onComplete once its block has ended, after onError on a failure. */
    @Test
    fun launchCompletesAfterSuccessAndFailure() {
        val calls = mutableListOf<String>()
        val model = object : ViewModel() {}
        model.launch(onComplete = { calls += "done" }) { calls += "ran" }
        model.launch(onError = { calls += "error" }, onComplete = { calls += "done" }) { error("failed") }
        // Both launches run asynchronously, so the main looper is drained before their calls are
        // checked.
        waitForMainLooper(50)
        assertEquals(listOf("ran", "done", "error", "done"), calls)
    }

    /**
     * The object is made in its own function so no local in the test keeps it reachable.
     */
    private fun holdDropped() = DataHolder.setData("dropped", Any())

    @Test
    fun dataHolderHoldsWeakly() {
        val kept = Any()
        DataHolder.setData("kept", kept)
        holdDropped()
        // Up to 20 GC rounds 20 ms apart, stopping early once the weak entry has cleared.
        for (i in 1..20) {
            if (DataHolder.getData("dropped") == null) break
            System.gc()
            Thread.sleep(20)
        }
        assertNull(DataHolder.getData("dropped"))
        assertSame(kept, DataHolder.getData("kept"))
    }

    @Test
    fun fragmentArgumentsAreKeptUnderThePropertyName() {
        val args = Args()
        assertThrows(IllegalStateException::class.java) { args.title }
        args.title = "t"
        args.count = 3
        assertEquals("t" to 3, args.title to args.count)
        assertEquals(3, args.requireArguments().getInt("count"))
        // Assigning a plain Any as an argument is expected to throw, while String and Int go
        // through.
        assertThrows(IllegalStateException::class.java) { args.owner = Any() }
    }

    @Test
    fun propertiesAreReadFromAndWrittenBackToTheFile() {
        // The unrelated key checks that writing decodeKey keeps the rest of the file.
        val file = File.createTempFile("Config", ".properties")
        file.writeText("other=1\n")
        val props = Props(file.path)
        // A key missing from the file reads as an empty string.
        assertEquals("", props.decodeKey)
        props.decodeKey = "k1"
        assertEquals("k1", Props(file.path).decodeKey)
        // Comment lines are dropped and the rest sorted, so the check holds whatever order and
        // header the write produces.
        assertEquals(listOf("other=1", "decodeKey=k1"), file.readLines().filter { !it.startsWith("#") }.sortedDescending())
        file.delete()
    }
}
