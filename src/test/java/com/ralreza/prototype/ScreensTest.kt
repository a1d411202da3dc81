/*
 * Robolectric tests that drive the group, reading list and reading detail screens against a
 * StubServer on this machine, or against a port where nothing listens. Answers reach the screens
 * from network threads through the main looper, so waitUntil idles that looper while it polls for
 * the expected view or toast text. The target is the prototype.server property, so a later
 * startStub or pointAt redirects all later requests.
 */
package com.ralreza.prototype

import android.content.Intent
import android.os.Looper
import com.google.protobuf.ByteString
import com.ralreza.library.base.YHandler
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.RouteProto.Route
import com.ralreza.prototype.hongbaogroups.HongBaoGroupActivity
import com.ralreza.prototype.hongbaogroups.HongBaoGroupFragment
import com.ralreza.prototype.hongbaogroups.HongBaoGroupPresenter
import com.ralreza.prototype.network.NetModel
import com.ralreza.prototype.readdetail.ReadDetailActivity
import com.ralreza.prototype.readdetail.ReadDetailFragment
import com.ralreza.prototype.readtask.ReadTaskActivity
import com.ralreza.prototype.readtask.ReadTaskFragment
import com.ralreza.prototype.stub.StubServer
import com.ralreza.prototype.ui.base.BaseActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket
import java.net.SocketTimeoutException

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * Seconds since 1970, the unit the stub's group expiries use.
     */
    private val now = (System.currentTimeMillis() / 1000L).toInt()

    private fun startStub(vararg lines: String) = pointAt(StubServer(lines.toList()).start(0))

    /** By default a port of this machine where no server answers. */
    private fun pointAt(port: Int = ServerSocket(0).use { it.localPort }) = System.setProperty("prototype.server", "http://127.0.0.1:$port/")

    /**
     * Fails after 5 seconds; each round idles the main looper so that messages posted from network
     * threads get delivered.
     */
    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * setup runs the activity through create, start and resume; the fragment in the content area
     * is then cast unchecked to T.
     */
    private fun <T> open(activity: Class<out BaseActivity>, intent: Intent? = null) = Robolectric.buildActivity(activity, intent)
        .setup().get().supportFragmentManager.findFragmentById(android.R.id.content) as T

    private fun openGroups(): HongBaoGroupFragment {
        // Family expires in 100 s with 88 to grant, and Old classmates expired 10 s ago.
        startStub("group 1 ${now + 100} 88 Family", "group 2 ${now - 10} 20 Old classmates")
        return open<HongBaoGroupFragment>(HongBaoGroupActivity::class.java).also { waitUntil { it.listView.adapter?.count == 2 } }
    }

    private fun openDetail(id: Int): ReadDetailFragment {
        // The stub knows only item 1, so any other id gets an error.
        startStub("item 1 10 http://a.test/ First")
        val item = ReadingItem.newBuilder().setId(id).setTitle("First").setBasicUrl("http://a.test/").build()
        ReadDetailActivity.start(application, Route.newBuilder().setData(item.toByteString()).build())
        return open(ReadDetailActivity::class.java, shadowOf(application).nextStartedActivity)
    }

    private fun status(fragment: ReadDetailFragment): String {
        waitUntil { fragment.status.text.isNotEmpty() }
        return fragment.status.text.toString()
    }

    @Test
    fun groupsListTheSecondsLeft() {
        val adapter = openGroups().listView.adapter
        // The ranges allow for seconds passing before the list is built: 90 to 100 left, and -10
        // to -20 for the expired group.
        assertTrue(Regex("Family: (9\\d|100)s left").matches(adapter.getItem(0) as String))
        assertTrue(Regex("Old classmates: -(1\\d|20)s left").matches(adapter.getItem(1) as String))
    }

    @Test
    fun tapOnAGroupShowsTheGrantedRight() {
        // The first query of the live group gets the right of 88 from the stub.
        openGroups().listView.performItemClick(null, 0, 0)
        waitUntil { toast()?.endsWith("s left, right granted: 88") == true }
    }

    @Test
    fun groupWithNothingToGrantShowsAsItWasAndAnUnknownOneTheError() {
        val listView = openGroups().listView
        // Row 1 has expired, so the stub answers status 1 with no data and the toast shows the
        // group as listed.
        listView.performItemClick(null, 1, 1)
        waitUntil { toast() != null }
        assertTrue(Regex("Old classmates: -(1\\d|20)s left").matches(toast()!!))
        // A stub with no lines knows no group, so the next tap gets status -1 and its message.
        startStub()
        listView.performItemClick(null, 0, 0)
        waitUntil { toast() == "com.ralreza.prototype.exception.ResponseException: no group 1" }
    }

    @Test
    fun secondGroupListWhileOneIsPendingSendsNothing() {
        val server = ServerSocket(0)
        pointAt(server.localPort)
        // The server accepts connections but never answers, so the first request stays pending
        // while the second is made.
        val presenter = HongBaoGroupPresenter(NetModel(), YHandler()).apply { getGroupList(); getGroupList() }
        server.soTimeout = 2000
        server.accept()
        // No second connection arrives within 2 seconds; after detach, a new request connects
        // again.
        assertThrows(SocketTimeoutException::class.java) { server.accept() }
        presenter.run { detach(); getGroupList() }
        server.accept()
    }

    @Test
    fun withNoServerEachListShowsTheError() {
        pointAt()
        for (activity in listOf(HongBaoGroupActivity::class.java, ReadTaskActivity::class.java)) {
            // Cleared so the second screen's wait can't match the first screen's toast.
            ShadowToast.reset()
            open<Any>(activity)
            waitUntil { toast()?.startsWith("java.net.ConnectException") == true }
        }
    }

    @Test
    fun readingListShowsTheTitlesAndATapOpensTheItem() {
        startStub("item 1 10 http://a.test/ First", "item 2 30 http://b.test/ Second")
        val listView = open<ReadTaskFragment>(ReadTaskActivity::class.java).listView
        waitUntil { listView.adapter?.count == 2 }
        assertEquals(listOf("First", "Second"), (0..1).map { listView.adapter.getItem(it) })
        listView.performItemClick(null, 1, 1)
        // Tapping row 1 must start the detail activity with item 2's url, id and title as extras.
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(listOf(ReadDetailActivity::class.java.name, "http://b.test/", 2, "Second"), listOf(intent.component!!.className,
            intent.getStringExtra("arg_basic_url"), intent.getIntExtra("arg_reading_item_id", 0), intent.getStringExtra("arg_reading_title")))
    }

    @Test
    fun routeWhoseDataIsNoReadingItemOpensNothing() {
        ReadDetailActivity.start(application, Route.newBuilder().setData(ByteString.copyFromUtf8("no item")).build())
        // A route whose data doesn't parse as a ReadingItem starts no activity.
        assertNull(shadowOf(application).nextStartedActivity)
    }

    @Test
    fun detailShowsTheItemAndItsTask() {
        val fragment = openDetail(1)
        // Reward 10 comes from the stub's item line, and the title and url come from the item in
        // the route.
        assertEquals("Task 1: reward 10", status(fragment))
        assertEquals("First", fragment.activity.title)
        assertEquals("http://a.test/", shadowOf(fragment.webView).lastLoadedUrl)
    }

    @Test
    fun submitShowsTheResponse() {
        val fragment = openDetail(1)
        // Waits for the task first, so the next status change is the submit answer.
        status(fragment)
        fragment.submit.performClick()
        waitUntil { fragment.status.text.toString() == "Submitted: reward 10" }
    }

    @Test
    fun unknownItemShowsTheError() {
        // Id 9 is unknown to the stub, which answers status -1.
        assertEquals("com.ralreza.prototype.exception.ResponseException: no reading item 9", status(openDetail(9)))
    }

    @Test
    fun backGoesBackInThePageThenCloses() {
        val fragment = openDetail(1)
        // Two history entries make canGoBack true for the first back only.
        shadowOf(fragment.webView).pushEntryToHistory("http://a.test/")
        shadowOf(fragment.webView).pushEntryToHistory("http://a.test/next")
        fragment.activity.onBackPressed()
        assertEquals("http://a.test/", fragment.webView.url)
        assertFalse(fragment.activity.isFinishing)
        // With no history left, the fragment returns false and the activity finishes.
        fragment.activity.onBackPressed()
        assertTrue(fragment.activity.isFinishing)
    }
}
