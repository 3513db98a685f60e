package com.calravio.webtop.server.lang;

// Empty helper class without members.
class ContractClosure {
}
