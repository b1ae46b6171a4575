/*
 * Shows the activity_corot_main layout while the activity acts as a main-thread coroutine scope,
 * cancelled in onDestroy so its coroutines end with the screen.
 */
package com.dalretra.formulamanager

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class CoRotMainActivity : AppCompatActivity(), CoroutineScope by MainScope() {

  override fun onCreate(savedInstanceState: Bundle?)
  {

      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_corot_main)
  }

  override fun onDestroy(){
      super.onDestroy()
      cancel()
  }
}
