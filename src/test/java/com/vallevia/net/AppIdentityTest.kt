package com.vallevia.net

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppIdentityTest {
	@Test
	fun packagedResourcesAnswerToTheAppsIdentity() {
		val context = RuntimeEnvironment.getApplication()
		assertEquals(BuildConfig.APPLICATION_ID, context.packageName)
		assertEquals("Vallevia", context.getString(R.string.app_name))
		assertEquals(R.style.DCloudActivityTheme, context.applicationInfo.theme)
		assertEquals(35, Build.VERSION.SDK_INT)
	}
}
