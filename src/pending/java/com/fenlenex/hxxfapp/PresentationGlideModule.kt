package com.fenlenex.hxxfapp

class PresentationGlideModule : f.d.a.q.a()
