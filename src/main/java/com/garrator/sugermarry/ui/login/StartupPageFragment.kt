/*
 * Shows a three-image banner as a startup guide and returns control to MainActivity when the user
 * skips or enters. The banner gets three drawable resources through GlideImageLoader. Its page
 * listener decides which button is visible. On the last page the indicator is hidden and the enter
 * button shown; on every other page the skip button is shown instead. Both buttons call
 * MainActivity.onLauncherFinish, and the safe cast makes a click do nothing if the host is another
 * activity.
 */
package com.garrator.sugermarry.ui.login

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.ruffian.library.widget.RTextView
import com.youth.banner.Banner
import com.garrator.basic.ui.CommonFragment
import com.garrator.sugermarry.R
import com.garrator.sugermarry.ui.main.MainActivity
import com.garrator.sugermarry.wrapper.GlideImageLoader
import kotlinx.android.synthetic.main.fragment_startup_page.*

/**
 * 启动页 滚播页
 */
class StartupPageFragment : CommonFragment() {
	companion object {
		fun newInstance() = StartupPageFragment()
	}

	override fun parseArguments(extras: Bundle?) {

	}

	private lateinit var banner: Banner

	override fun initializedView(savedInstanceState: Bundle?) {
		val list = arrayListOf<Int>()
		list.add(R.mipmap.img_djhm1)
		list.add(R.mipmap.img_djhm2)
		list.add(R.mipmap.img_djhm3)
		banner = findViewById(R.id.banner) as Banner
		banner.setImages(list).setImageLoader(GlideImageLoader()).start()
		tv_jump_over.setOnClickListener(this)
		tv_enter_app.setOnClickListener(this)
		//设置图片切换监听器
		banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
			override fun onPageScrollStateChanged(state: Int) {}

			override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

			override fun onPageSelected(position: Int) {
				// Index 2 is the last of the three images added above, so adding or removing an
				// image means changing this constant as well.
				if (2 == position) {
					banner.hideIndicator()
					tv_enter_app?.visibility = View.VISIBLE
					tv_jump_over?.visibility = View.GONE
				} else {
					banner.showIndicator()
					tv_enter_app?.visibility = View.GONE
					tv_jump_over?.visibility = View.VISIBLE
				}
			}

		})
	}

	override fun onClick(v: View?) {
		when (v!!.id) {
			R.id.tv_jump_over, R.id.tv_enter_app -> {
				(activity as? MainActivity)?.onLauncherFinish()
			}
		}
	}

	override fun initializedData() {

	}

	override fun getRootViewLayoutId(): Int {
		return R.layout.fragment_startup_page
	}

	override fun isStatusBarDarkFont() = true
}
