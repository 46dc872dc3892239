package ev.mana.core.me

import ev.mana.core.net.AuthenticatedApi

/** Reads the signed-in Mana account through [api]. */
class ManaMeClient(private val api: AuthenticatedApi)
