package com.landeto.smartfactory.answer

import com.landeto.probedecklib.model.answer.Answer

/** Custom [Answer] with an [id] and remediation */
abstract class SmartFactoryAnswer(
        override val id: String,
        override val remediation:String?
) : Answer
