package com.zh.thinnas.mvvm
