/*
 * Wraps one platform speech engine behind a lazily created shared instance. init() builds the
 * engine on the application context, and its listener sets initSuccess only when the engine
 * reports success and Chinese is usable. speech() does nothing until that flag is set, so text
 * passed before the asynchronous init callback arrives is dropped. stopTTS() releases the engine
 * and clears the flag, so init() must run again before anything can be spoken.
 */
package com.weltarix.shopmanager.util

import android.content.Context
import android.util.Log

import com.weltarix.shopmanager.application.RecoShopManagerApplication

import java.util.Locale

/**
 * 描述:
 *
 *
 * 文本转语音工具
 *
 */
class TextToSpeech private constructor() {
    private val TAG = "TextToSpeech"
    /**
     * Null until init() runs and again after stopTTS().
     */
    private var tts: android.speech.tts.TextToSpeech? = null
    /**
     * Written only by InitListener on the engine's callback, and cleared by stopTTS().
     */
    private var initSuccess = false


    fun init(){
        //初始化
        tts = android.speech.tts.TextToSpeech(RecoShopManagerApplication.instance, InitListener())
    }

    fun stopTTS() {
        if (tts != null) {
            tts!!.shutdown()
            tts!!.stop()
            tts = null
        }
        initSuccess = false
    }

    fun speech(text: String) {
        if (initSuccess) {
            // QUEUE_ADD appends to the engine's queue, so successive calls play in order instead
            // of cutting off the utterance in progress.
            tts!!.speak(text, android.speech.tts.TextToSpeech.QUEUE_ADD, null)
        }
    }

    private inner class InitListener : android.speech.tts.TextToSpeech.OnInitListener {
        //进行初始化
        override fun onInit(status: Int) {
            if (status == android.speech.tts.TextToSpeech.SUCCESS) {
                // Any available result (language, country or variant) turns speaking on.
                val result = tts!!.setLanguage(Locale.CHINESE)
                if (result == android.speech.tts.TextToSpeech.LANG_MISSING_DATA || result == android.speech.tts.TextToSpeech.LANG_NOT_SUPPORTED) { //判断语言中文支持情况
                    Log.e(TAG, "不支持")
                    initSuccess = false
                } else {
                    initSuccess = true
                }
            } else {
                Log.e(TAG, "初始化失败")
                initSuccess = false
            }
        }
    }



    companion object {
        private  var instance: TextToSpeech? = null
        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): TextToSpeech {
            if (instance == null) {
                instance = TextToSpeech()
            }
            return instance!!
        }
    }
}
